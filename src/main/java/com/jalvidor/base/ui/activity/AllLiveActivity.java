/*
 * Shows live items in three tabs, "meeting", "live" and "open". Each tab has its own XListView,
 * LiveListAdapter and empty-state container. onCreate wires the views, registers a
 * ResponseDispatcher on appRuntime, and selects the first tab by clicking it according to the
 * intent's "type" extra. Tab switches, pull-to-refresh and load-more all go through loadMeeting,
 * loadLive or loadOpen, which call QaManager.requestLiveList with a page index and a type. Results
 * arrive asynchronously in onLives, which uses the response's "index" and "type" extras to decide
 * which tab to update.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.LiveListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.List;

public class AllLiveActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Stays null until the first tab click, then holds "meeting", "live" or "open". onClick uses
     * it to skip reloading a tab that is already selected. onRefresh and onLoadMore use it to pick
     * the list; while it is null they do nothing.
     */
    private String currentTab = null;

    private TextView meetingTab;
    private TextView liveTab;
    private TextView openTab;
    private ImageView meetingIcon;
    private ImageView liveIcon;
    private ImageView openIcon;

    private XListView meetingList;
    private XListView liveList;
    private XListView openList;

    private LiveListAdapter meetingAdapter;
    private LiveListAdapter liveAdapter;
    private LiveListAdapter openAdapter;

    private EmptyEmbeddedContainer meetingEmpty;
    private EmptyEmbeddedContainer liveEmpty;
    private EmptyEmbeddedContainer openEmpty;

    private QaManager liveManager;

    /**
     * One observer handles results for all three tabs. The "index" extra echoes the page that was
     * requested, and the "type" extra names the tab that asked for it.
     */
    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onLives(boolean result, ApiResponse<List<LiveItem>> response) {
            // 通过index判断是否是下拉刷新
            int index = response.extras.getInt("index");
            String type = response.extras.getString("type");

            List<LiveItem> data = response.data;
            // An empty or null page does not advance the page number handed to setData. For
            // example, a request for index 3 that returns no items gives page 2; one that returns
            // items gives page 3.
            int page;
            if (data != null && data.size() > 0){
                page = index;
            }else{
                page = index - 1;
            }
            // The status starts as NORMAL and switches to NODATA only when the adapter still
            // reports nothing after this response is applied.
            EmptyEmbeddedContainer.EmptyStyle status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL;
            if ("meeting".equals(type)){
                // Index 1 means a first load or a refresh. The old items are cleared before the
                // result is checked, so a failed refresh leaves the list empty.
                if (index == 1) {
                    meetingAdapter.clearItems();
                    meetingAdapter.notifyDataSetChanged();
                }
                // On success, further paging is allowed unless the response is marked as the end.
                // On failure or null data, load-more stays enabled so the user can retry.
                if (result && data != null) {
                    meetingAdapter.setData(data, page);
                    meetingAdapter.notifyDataSetChanged();
                    meetingList.setPullLoadEnable(!response.isEnd);
                    if (meetingAdapter.getCount() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                } else {
                    meetingList.setPullLoadEnable(true);
                    if (meetingAdapter.getTotal() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                }
                // The list's loading indicator is ended whatever the outcome.
                meetingList.onLoadComplete(false);
                meetingEmpty.setType(status);
            }else if ("live".equals(type)){
                if (index == 1) {
                    liveAdapter.clearItems();
                    liveAdapter.notifyDataSetChanged();
                }
                if (result && data != null) {
                    liveAdapter.setData(data, page);
                    liveAdapter.notifyDataSetChanged();
                    liveList.setPullLoadEnable(!response.isEnd);
                    if (liveAdapter.getCount() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                } else {
                    liveList.setPullLoadEnable(true);
                    if (liveAdapter.getTotal() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                }
                liveList.onLoadComplete(false);
                liveEmpty.setType(status);
            }else if ("open".equals(type)){
                if (index == 1) {
                    openAdapter.clearItems();
                    openAdapter.notifyDataSetChanged();
                }
                if (result && data != null) {
                    openAdapter.setData(data, page);
                    openAdapter.notifyDataSetChanged();
                    openList.setPullLoadEnable(!response.isEnd);
                    if (openAdapter.getCount() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                } else {
                    openList.setPullLoadEnable(true);
                    if (openAdapter.getTotal() == 0) {
                        status = EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA;
                    }
                }
                openList.onLoadComplete(false);
                openEmpty.setType(status);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_live_layout);

        setTitle(R.string.all_live);

        // All three tab labels send clicks to onClick, which tells them apart by view id.
        meetingTab = ((TextView) findViewById(R.id.txt_meeting));
        meetingTab.setOnClickListener(this);
        liveTab = ((TextView) findViewById(R.id.txt_live));
        liveTab.setOnClickListener(this);
        openTab = ((TextView) findViewById(R.id.txt_open));
        openTab.setOnClickListener(this);

        meetingIcon = (ImageView) findViewById(R.id.img_meeting);
        liveIcon = (ImageView) findViewById(R.id.img_live);
        openIcon = (ImageView) findViewById(R.id.img_open);
        // Pull-to-refresh is enabled, and this activity receives the refresh and load-more
        // callbacks from every list. Those callbacks act on whichever tab currentTab names, not on
        // the list that fired them.
        meetingList = (XListView) findViewById(R.id.list_live_meeting);
        meetingList.setPullRefreshEnable(true);
        meetingList.setXListViewListener(this);
        meetingAdapter = new LiveListAdapter();
        meetingList.setAdapter(meetingAdapter);
        meetingEmpty = (EmptyEmbeddedContainer) findViewById(R.id.live_meeting_empty_container);

        liveList = (XListView) findViewById(R.id.list_live_live);
        liveList.setPullRefreshEnable(true);
        liveList.setXListViewListener(this);
        liveAdapter = new LiveListAdapter();
        liveList.setAdapter(liveAdapter);
        liveEmpty = (EmptyEmbeddedContainer) findViewById(R.id.live_live_empty_container);

        openList = (XListView) findViewById(R.id.list_live_open);
        openList.setPullRefreshEnable(true);
        openList.setXListViewListener(this);
        openAdapter = new LiveListAdapter();
        openList.setAdapter(openAdapter);
        openEmpty = (EmptyEmbeddedContainer) findViewById(R.id.live_open_empty_container);

        // The observer is registered before the performClick below issues the first request, so
        // that request's result is delivered here.
        appRuntime.addObserver(listener);
        liveManager = (QaManager) appRuntime.getManager(3);

        // performClick runs onClick, which sets currentTab, styles the tabs and loads page 1. An
        // unknown or missing type leaves every tab unselected.
        String type1 = getIntent().getStringExtra("type");
        if ("live".equals(type1)){
            liveTab.performClick();
        }else if ("meeting".equals(type1)){
            meetingTab.performClick();
        }else if ("open".equals(type1)){
            openTab.performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in onCreate, so results stop reaching this destroyed
        // activity's views.
        appRuntime.removeObserver(listener);
    }

    /**
     * 打开界面通用方法
     */
    public static void start(BaseActivity start, String type) {
        // A null or unrecognised type falls back to "live", so an activity opened this way always
        // selects a tab in onCreate.
        Intent intent = new Intent(start, AllLiveActivity.class);
        if (!"live".equals(type) && !"meeting".equals(type) && !"open".equals(type)){
            type = "live";
        }
        intent.putExtra("type", type);
        start.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Resources res = getResources();
        switch (v.getId()) {
            case R.id.txt_meeting:
                // Clicking the tab that is already selected does nothing, which avoids a duplicate
                // request.
                if (!"meeting".equals(currentTab)){
                    currentTab = "meeting";
                    // Only the selected tab's empty container is made visible. The selected label
                    // and its indicator use msg_list_select; the others use z_2_b and line_1_d.
                    meetingEmpty.setVisibility(View.VISIBLE);
                    liveEmpty.setVisibility(View.GONE);
                    openEmpty.setVisibility(View.GONE);
                    meetingTab.setTextColor(res.getColor(R.color.msg_list_select));
                    meetingIcon.setBackgroundResource(R.color.msg_list_select);
                    liveTab.setTextColor(res.getColor(R.color.z_2_b));
                    liveIcon.setBackgroundResource(R.color.line_1_d);
                    openTab.setTextColor(res.getColor(R.color.z_2_b));
                    openIcon.setBackgroundResource(R.color.line_1_d);
                    // A page-1 request is sent only when the adapter's isCheckable() returns true.
                    // Otherwise the switch only changes what is visible.
                    if (meetingAdapter.isCheckable()) {
                        loadMeeting(1);
                    }
                }
                break;
            case R.id.txt_live:
                if (!"live".equals(currentTab)){
                    currentTab = "live";
                    meetingEmpty.setVisibility(View.GONE);
                    liveEmpty.setVisibility(View.VISIBLE);
                    openEmpty.setVisibility(View.GONE);
                    meetingTab.setTextColor(res.getColor(R.color.z_2_b));
                    meetingIcon.setBackgroundResource(R.color.line_1_d);
                    liveTab.setTextColor(res.getColor(R.color.msg_list_select));
                    liveIcon.setBackgroundResource(R.color.msg_list_select);
                    openTab.setTextColor(res.getColor(R.color.z_2_b));
                    openIcon.setBackgroundResource(R.color.line_1_d);
                    if (liveAdapter.isCheckable()) {
                        loadLive(1);
                    }
                }
                break;
            case R.id.txt_open:
                if (!"open".equals(currentTab)){
                    currentTab = "open";
                    meetingEmpty.setVisibility(View.GONE);
                    liveEmpty.setVisibility(View.GONE);
                    openEmpty.setVisibility(View.VISIBLE);
                    meetingTab.setTextColor(res.getColor(R.color.z_2_b));
                    meetingIcon.setBackgroundResource(R.color.line_1_d);
                    liveTab.setTextColor(res.getColor(R.color.z_2_b));
                    liveIcon.setBackgroundResource(R.color.line_1_d);
                    openTab.setTextColor(res.getColor(R.color.msg_list_select));
                    openIcon.setBackgroundResource(R.color.msg_list_select);
                    if (openAdapter.isCheckable()) {
                        loadOpen(1);
                    }
                }
                break;

        }
    }

    /**
     * The request goes out first, and its result comes back through listener.onLives. The loading
     * placeholder appears only while the adapter's getTotal() is 0, so refreshing a list that
     * already has content keeps that content on screen.
     */
    private void loadMeeting(int index) {
        liveManager.requestLiveList(index, "meeting");
        if (meetingAdapter.getTotal() == 0){
            meetingEmpty.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
    }

    private void loadLive(int index) {
        liveManager.requestLiveList(index, "live");
        if (liveAdapter.getTotal() == 0){
            liveEmpty.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
    }

    private void loadOpen(int index) {
        liveManager.requestLiveList(index, "open");
        if (openAdapter.getTotal() == 0){
            openEmpty.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
    }

    /**
     * Nothing happens when a pull starts; the reload is done in onRefresh.
     */
    @Override
    public void onStartPullDown() {
    }

    @Override
    public void onRefresh() {
        // Reloads index 1 for the current tab. onLives then clears that adapter before filling it.
        if ("live".equals(currentTab)){
            loadLive(1);
        }else if ("meeting".equals(currentTab)){
            loadMeeting(1);
        }else if ("open".equals(currentTab)){
            loadOpen(1);
        }
    }

    @Override
    public void onLoadMore() {
        // The next index is the current tab adapter's getTotal() plus 1. If getTotal() returns 2,
        // index 3 is requested, and onLives passes 3 to setData, or 2 if that page comes back
        // empty.
        if ("live".equals(currentTab)){
            loadLive(liveAdapter.getTotal()+1);
        }else if ("meeting".equals(currentTab)){
            loadMeeting(meetingAdapter.getTotal()+1);
        }else if ("open".equals(currentTab)){
            loadOpen(openAdapter.getTotal()+1);
        }
    }
}
