/*
 * Shows one of two rule lists as plain text lines. onCreate picks the title and the request by
 * type, the observer takes the answer, and both kinds of answer go through show, which refills the
 * list the adapter is bound to.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.entity.CreditRuleData;
import com.jalvidor.base.ui.entity.CreditRuleEn;
import com.jalvidor.base.ui.entity.StimulateRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules: how coins are gained and spent (type 0) or how credits are earned (type 1).
 */
public class RewardRuleActivity extends TitlebarActivity {

    private int type;
    private final List<String> rules = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RewardRuleActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Handles both kinds of rule answer; failed or incomplete ones are ignored, leaving the list
     * as it was.
     */
    private final ApiResponseObserver ruleListener = new ApiResponseObserver() {
        @Override
        public void onStimulateRules(boolean success, StimulateRule rule) {
            if (success && rule != null && rule.rules != null) {
                show(rule.rules);
            }
        }

        @Override
        public void onCreditRules(boolean success, ApiResponse<CreditRuleData> apiRes) {
            if (success && apiRes.data != null && apiRes.data.getCredit_rule_list() != null) {
                List<String> lines = new ArrayList<>();
                for (CreditRuleEn rule : apiRes.data.getCredit_rule_list()) {
                    // Each credit rule becomes one line, e.g. a rule named Login with credit 2
                    // reads "Login: 2".
                    lines.add(rule.name + ": " + rule.credit);
                }
                show(lines);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        type = getIntent().getIntExtra("type", 0);
        // Any type other than 0 is treated as the credit rules, both for the title here and for
        // the request below.
        setTitle(type == 0 ? R.string.reward_rule_coin : R.string.reward_rule_credit);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rules);
        ((ListView) findViewById(R.id.lv_simple)).setAdapter(adapter);
        // Registered before the request goes out, so the answer has a listener; removed again in
        // onDestroy.
        appRuntime.addObserver(ruleListener);
        AccountManager manager = (AccountManager) appRuntime.getManager(1);
        if (type == 0) {
            manager.requestStimulateRules();
        } else {
            manager.requestCreditRules();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(ruleListener);
    }

    /**
     * Replaces the contents of the same list the adapter holds rather than handing it a new list,
     * which is why notifyDataSetChanged is enough to redraw it.
     */
    private void show(List<String> lines) {
        rules.clear();
        rules.addAll(lines);
        adapter.notifyDataSetChanged();
    }
}
