/*
 * Points the inherited url field of BaseWebViewActivity at a bundled HTML prize page. The page is
 * chosen by the activity id that launch puts in the intent.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.jalvidor.base.R;

/**
 * The bundled lottery prize page of one lottery activity.
 */
public class LotteryPrizeWebActivity extends BaseWebViewActivity {

    public static void launch(Context context, int activityId) {
        Intent intent = new Intent(context, LotteryPrizeWebActivity.class);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }

    @Override
    protected void initUrl() {
        // The base setup runs first, so the title and url set below come after it.
        super.initUrl();
        setTitle(R.string.lottery_prize_title);
        // A missing extra gives activity_id=0 in the query string.
        url = "file:///android_asset/html/module/welfare/lottery/prize.html?activity_id=" + getIntent().getIntExtra("activity_id", 0);
    }

    /**
     * Left empty, so nothing extra happens once the page has loaded.
     */
    @Override
    public void onPageFinishedEvent(WebView view, String url) {
    }
}
