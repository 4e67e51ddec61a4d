/*
 * Opens the rewards screen on its credit tab and checks totals and rows, then switches to the coin
 * tab and follows the rules link into the rules screen. All five answers are registered up front,
 * before any screen that reads them is built or shown.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.ElnApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My rewards as the me tab opens them: the credits, the coins, and the coin rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDetailTest extends StandInTest {

    @Test
    public void creditsCoinsAndTheirRules() throws Exception {
        logIn();
        answer("wel/getCreditCount.json", "{\"body\": {\"total_credit\": 12.5, \"week_credit\": 2, \"month_credit\": 2.5}}");
        answer("wel/getCreditList.json", "{\"body\": [{\"item_id\": 51, \"item_credit\": \"2.5\", \"item_remark\": \"Course: \", \"item_reason\": \"Safety\"}]}");
        answer("wel/getGoldGainCost.json", "{\"body\": {\"total_count\": \"120\", \"gain_count\": \"220\", \"cost_count\": \"-100\"}}");
        answer("wel/getGoldList.json", "{\"body\": [{\"item_id\": \"40\", \"item_name\": \"Coffee mug\", \"item_gold\": \"-100\", \"type\": \"Mall\"}]}");
        answer("wel/listStimulateRules.json", "{\"body\": {\"rules\": [\"Sign in each day: +1 coin\"]}}");
        // Index 0 selects the tab whose view the first wait checks, showing the total credit 12.5.
        Intent intent = new Intent(ElnApplication.getInstance(), RewardDetailActivity.class).putExtra("index", 0);
        final RewardDetailActivity rewards = Robolectric.buildActivity(RewardDetailActivity.class, intent).setup().get();
        final View screen = rewards.getWindow().getDecorView();
        // The credit row joins item_remark and item_reason, so "Course: " and "Safety" show as
        // "Course: Safety".
        await(() -> shows(screen, "12.5") && shows(screen, "Course: Safety"));

        rewards.findViewById(R.id.tab_coin).performClick();
        // The coin row shows item_gold followed by the text_gold string, so -100 gets that suffix;
        // 120 is the total_count of the coin summary.
        await(() -> shows(screen, "-100" + rewards.getString(R.string.text_gold)) && shows(screen, "120"));
        rewards.findViewById(R.id.tv_more_coin).performClick();
        Intent rules = shadowOf(rewards).getNextStartedActivity();
        // The rules screen learns which rules to load from the type extra; the coin link is
        // expected to send 0.
        assertEquals(0, rules.getIntExtra("type", -1));
        final RewardRuleActivity rule = Robolectric.buildActivity(RewardRuleActivity.class, rules).setup().get();
        await(() -> shows(rule.getWindow().getDecorView(), "Sign in each day: +1 coin"));
    }
}
