/*
 * Shows a lottery page from the app's assets in a WebView and tells it which lottery activity is
 * selected. onCreate registers an observer and asks the account manager for the user's activities.
 * The observer fills the activity and title lists, builds a title dropdown and calls
 * sendActivityId, which also runs after each page load and on each title pick. selectedIndex is
 * shared by the dropdown, the description button and the JavaScript bridge methods, and the page
 * can call lock and unlock to change how Back behaves.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.LotteryTitleItem;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ActivityEn;
import com.jalvidor.base.view.LimitedHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryWebActivity extends BaseWebViewActivity {
    /**
     * Local asset page; initUrl puts it into url after the base class has set its own value.
     */
    private final String pageUrl = "file:///android_asset/html/module/welfare/lottery/index.html";
    volatile boolean locked = false;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LotteryWebActivity.class);
        context.startActivity(intent);
    }

    private EmptyEmbeddedContainer emptyContainer;
    private List<ActivityEn> activities = new ArrayList<>();
    private List<LotteryTitleItem> titleItems = new ArrayList<>();
    private PopupWindow titlePopup;
    /**
     * On a null or empty list this shows a fixed title and the no-data view and leaves both lists
     * as they were; otherwise it replaces both lists and rebuilds the dropdown.
     */
    private ApiResponseObserver listener = new ApiResponseObserver() {
        @Override
        public void onActivities(boolean isPrivate, List<ActivityEn> list) {
            if (list == null || list.size() == 0) {
                setTitle("\u62bd\u5956\u4e2d\u5fc3");
                setTitlebarDrawable(2, 0, 0);
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                emptyContainer.setVisibility(View.VISIBLE);
                return;
            }
            // Clearing before addAll keeps a repeated callback from doubling the entries.
            activities.clear();
            titleItems.clear();
            activities.addAll(list);
            setTitle(list.get(0).activity_name);
            for (int i = 0; i < list.size(); i++) {
                // Only index 0 starts checked, matching the default selectedIndex of 0.
                titleItems.add(new LotteryTitleItem(list.get(i).activity_name, i == 0));
            }

            showTitleList(list);
            // Either this call or the one in onPageFinishedEvent comes second, and that one sends
            // a real id once both the page and the list are ready.
            sendActivityId();
        }
    };

    /**
     * Builds a new popup each time a non-empty list arrives. target is the list passed in, and the
     * description button reads from it by selectedIndex.
     */
    private void showTitleList(final List<ActivityEn> target) {
        final LimitedHeightListView listView = (LimitedHeightListView) LayoutInflater.from(this).inflate(R.layout.lv_lottery_title, null, false);
        listView.setAdapter(new TitleAdapter(titleItems));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The popup list is capped at half the screen height, e.g. 960 px on a 1920 px tall
        // display.
        listView.setMaxHeight(metrics.heightPixels / 2);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        titlePopup = new PopupWindow(-1, -2);
        titlePopup.setContentView(listView);

        findViewById(R.id.iv_open).setVisibility(View.VISIBLE);
        // Tapping the title area toggles the popup, shown at the top with a fixed 219 px y offset.
        findViewById(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!titlePopup.isShowing()) {
                    titlePopup.showAtLocation(listView, Gravity.TOP, 0, 219);
                } else {
                    titlePopup.dismiss();
                }
            }
        });

        findViewById(R.id.title_right_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the info and date range of the activity at selectedIndex.
                LotteryDescriptionActivity.start(LotteryWebActivity.this,target.get(selectedIndex).activity_info,
                        target.get(selectedIndex).begin_date, target.get(selectedIndex).end_date);
            }
        });
    }

    /**
     * Index into both activities and titleItems; it is changed only by a tap in the dropdown.
     */
    private int selectedIndex;

    /**
     * Binds the shared titleItems list; an item's check flag decides whether its tick shows.
     */
    private class TitleAdapter extends BaseListAdapter<LotteryTitleItem> {

        TitleAdapter(List<LotteryTitleItem> list) {
            super(list);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.rl_lottery_title;
        }

        @Override
        protected void bindView(ViewHolder holder, LotteryTitleItem item, final int position) {
            holder.findTextView(R.id.tv_activity_name).setText(item.title);
            holder.findImageView(R.id.iv_check).setVisibility(item.check ? View.VISIBLE : View.GONE);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps a single selection: only the tapped row stays checked, the popup
                    // closes and the page is told the new activity id.
                    selectedIndex = position;
                    for (int i = 0; i < getCount(); i++) {
                        titleItems.get(i).check = i == position;
                    }
                    setTitle(titleItems.get(position).title);
                    notifyDataSetChanged();
                    titlePopup.dismiss();
                    sendActivityId();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both layouts are set before super.onCreate, and views are looked up only after it
        // returns.
        setCustomTitleBar(R.layout.lottery_title_layout);
        setCustomLayout(R.layout.lottery_webview_layout);
        super.onCreate(savedInstanceState);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.eec);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        // Registered before the request so the response reaches the listener; onDestroy removes
        // it.
        appRuntime.addObserver(listener);
        String userId = UserSession.getInstance(this).user_id;
        // Manager slot 1 is cast to AccountManager.
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.getLotteryActivities(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(listener);
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        // The page's initPage function can only be called once the page is loaded, so the id is
        // sent again after every load.
        sendActivityId();
    }

    /**
     * Builds a call such as javascript:initPage('{"activity_id":12}'), with the JSON text inside a
     * single-quoted JS string. With no activity loaded, or if put throws, an empty object {} is
     * sent instead.
     */
    private void sendActivityId() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (selectedIndex < activities.size()) {
                jsonObject.put("activity_id", activities.get(selectedIndex).activity_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The javascript: URL runs initPage inside the loaded page.
        loadUrl("javascript:initPage('" + jsonObject.toString() + "')");
    }

    @Override
    public void initUrl() {
        super.initUrl();
        // Assigned after super.initUrl so this page replaces whatever the base class set.
        this.url = pageUrl;
    }

    @Override
    public void onBackPressed() {
        // While locked, Back leaves the activity at once; otherwise it first steps back through
        // WebView history.
        if (locked) {
            super.onBackPressed();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @JavascriptInterface
    public void lock() {
        // Called from page JavaScript through the bridge.
        this.locked = true;
    }

    @JavascriptInterface
    public void unlock() {
        this.locked = false;
    }

    @JavascriptInterface
    public void gotoHistory() {
        // Each goto method sends the activity_id at selectedIndex to the next screen.
        LotteryHistoryWebActivity.launch(this, activities.get(selectedIndex).activity_id);
    }

    @JavascriptInterface
    public void gotoPrize() {
        LotteryPrizeWebActivity.launch(this, activities.get(selectedIndex).activity_id);
    }

    @JavascriptInterface
    public void gotoPrizeConfirm(String key) {
        // The key from the page is passed on unchanged together with the selected activity id.
        InfoConfirmActivity.start(this, activities.get(selectedIndex).activity_id, key);
    }

    @JavascriptInterface
    public void changeTitle(String title) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with request code 2000 are not passed to the base class; all other results are.
        if (2000 != requestCode) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
