/*
 * Checks the points mall against canned product and exchange answers. product logs in and
 * registers the detail, exchange and hot-product answers before each test. openWithCoins sets the
 * session's coins, opens product p1 and presses exchange, leaving the resulting dialog for the
 * test. The tests confirm an exchange with enough coins, are refused with too few, and follow the
 * mall list to a product and to the exchange history.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The points mall as the discover tab opens it: the products, a product's detail exchanged for
 * coins, the exchange history.
 */
@RunWith(RobolectricTestRunner.class)
public class MallExchangeTest extends StandInTest {

    @Before
    public void product() throws Exception {
        logIn();
        answer("mall/getProductDetail.json", "{\"body\": {\"product_id\": \"p1\", \"product_name\": \"Mug\", \"cost_fee\": 100,"
                + " \"inventory\": 5, \"is_num_limit\": 1, \"exchangeable\": true}}");
        answer("mall/exchange.POST.json", "{\"body\": {\"message\": \"Exchanged\"}}");
        answer("mall/listHotProducts.json", "{\"body\": []}");
    }

    private MallExchangeDetailActivity openWithCoins(int coins) throws Exception {
        UserSession session = UserSession.getInstance(ElnApplication.getInstance());
        // The coin count is written to the session and saved with updateUserBean, so the detail
        // screen reads it as the current balance.
        session.setGoldCoin(coins);
        UserSession.updateUserBean(session);
        Intent intent = new Intent(ElnApplication.getInstance(), MallExchangeDetailActivity.class).putExtra("product_id", "p1");
        final MallExchangeDetailActivity activity = Robolectric.buildActivity(MallExchangeDetailActivity.class, intent).setup().get();
        await(() -> "Mug".equals(((TextView) activity.findViewById(R.id.item_name)).getText().toString()));
        // The click only opens a dialog; which one depends on the balance against cost_fee 100.
        activity.findViewById(R.id.exchange_button).performClick();
        return activity;
    }

    @Test
    public void exchangeAProduct() throws Exception {
        final MallExchangeDetailActivity activity = openWithCoins(500);
        // With 500 coins the dialog is the confirmation, and its positive button sends the
        // exchange.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await(() -> server.lastTo("mall/exchange") != null);
        assertTrue(server.lastTo("mall/exchange").body.contains("\"product_id\":\"p1\""));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MallExchangeSuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The balance drops by the cost fee: 500 minus 100 leaves 400.
        assertEquals(400, UserSession.getInstance(activity).getGoldCoin());
    }

    @Test
    public void theMallListsProductsAndOpensTheHistory() throws Exception {
        answer("account/getLoginInfo.json", "{\"body\": {\"user_id\": \"1001\", \"person_name\": \"Alex Morgan\", \"gold_coin\": 120}}");
        answer("mall/listExchangeableProducts.json", "{\"body\": [{\"id\": 11, \"product_id\": 501, \"product_name\": \"Notebook\", \"cost_fee\": 80},"
                + " {\"id\": 12, \"product_id\": 502, \"product_name\": \"Coffee mug\", \"cost_fee\": 100}]}");
        answer("mall/listExchangedHistory.json", "{\"body\": [{\"id\": 31, \"product_name\": \"Tea cup\", \"exchange_num\": 1, \"unit_name\": \" x \","
                + " \"cost_fee\": 100, \"exchange_date\": \"2026-11-20 09:30:00\"}]}");
        final MallEntranceActivity mall = Robolectric.buildActivity(MallEntranceActivity.class).setup().get();
        // The coin line shows gold_coin from the login info answer, 120.
        await(() -> shows(mall.getWindow().getDecorView(), "Coffee mug") && shows(mall.getWindow().getDecorView(), "My coins: 120"));
        ListView products = (ListView) mall.findViewById(R.id.mall_listview);
        // Positions count the list's header views, so header count plus 1 is the second product,
        // whose numeric product_id 502 is passed on as the string "502".
        products.performItemClick(null, products.getHeaderViewsCount() + 1, 0);
        assertEquals("502", shadowOf(mall).getNextStartedActivity().getStringExtra("product_id"));

        mall.findViewById(R.id.title_right_rl).performClick();
        Intent intent = shadowOf(mall).getNextStartedActivity();
        final MallExchangeHistoryActivity history = Robolectric.buildActivity(MallExchangeHistoryActivity.class, intent).setup().get();
        // A history row puts exchange_num, unit_name and product_name together with the date part
        // of exchange_date, dropping the time.
        await(() -> shows(history.getWindow().getDecorView(), "Exchanged 1 x Tea cup on 2026-11-20"));
    }

    @Test
    public void tooFewCoinsRefusesTheExchange() throws Exception {
        // assertSame compares identity, so any exchange request recorded after this point fails
        // the test, even one equal to an earlier request.
        Object before = server.lastTo("mall/exchange");
        // 50 coins is below the cost fee of 100, so the dialog shows the not-enough-coins message
        // instead of a confirmation.
        openWithCoins(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ElnApplication.getInstance().getString(R.string.no_enough_coin),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertSame(before, server.lastTo("mall/exchange"));
    }
}
