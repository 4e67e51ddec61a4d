/*
 * Shows the live-event list under a banner header, loading 20 items per page, with
 * pull-to-refresh, load-more and an empty or retry state. pageIndex drives paging: requestLiveList
 * sends the current page, and onLoadMore advances it. onRefresh and a return from the all-live
 * screen reset it to 1. onLiveListLoaded clears the list only when the response is for page 1. The
 * banner fragment found in the layout is asked to reload alongside the list on refresh and retry.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.TitleBarUtil;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.AllLiveActivity;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.LiveHistoryActivity;
import com.jalvidor.base.ui.adapter.LiveStatusAdapter;
import com.jalvidor.base.ui.adapter.LiveAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.ArrayList;
import java.util.List;

public class HomeLiveFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private List<LiveItem> items = new ArrayList<>();
    private LiveAdapter adapter;
    /**
     * 1-based page number sent with the next request and checked when its response arrives.
     */
    private int pageIndex = 1;

    private HomeLiveBannerFragment bannerFragment;

    private XListView listView;

    private EmptyEmbeddedContainer emptyContainer;

    /**
     * Set when the more link opens the all-live screen, so the first page is reloaded once on
     * returning.
     */
    private boolean reloadOnResume = false;

    public HomeLiveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_live, container, false);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.title_live);
        initViews(view);
        requestLiveList();
        return view;
    }



    @Override
    protected void fixTransparentStatusBar(View rootView) {
        BaseActivity.addTransparentStatusBarBgView(mActivity,rootView);
        View statusBarBg = rootView.findViewById(R.id.status_bar_background);
        statusBarBg.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return true;
    }

    private void initViews(View view) {
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        // The two setNoDataDefault calls set the empty-state image and the empty-state text.
        emptyContainer.setNoDataDefault(R.drawable.icon_live_empty);
        emptyContainer.setNoDataDefault(mActivity.getString(R.string.live_no_data));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry reloads both the banners and the current page of the list.
                if (bannerFragment != null) {
                    bannerFragment.loadBanners();
                }
                requestLiveList();
            }
        });

        listView = (XListView) view.findViewById(R.id.live_list_view);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        View header = View.inflate(getActivity(), R.layout.home_live_header, null);
        header.findViewById(R.id.txt_more).setOnClickListener(this);

        listView.addHeaderView(header);
        adapter = new LiveStatusAdapter(mActivity, items);
        listView.setAdapter(adapter);

        // Looked up from this fragment's FragmentManager; the result may be null, so every use
        // checks it.
        bannerFragment = (HomeLiveBannerFragment) getFragmentManager().findFragmentById(R.id.fragment_live_banner);
        TitleBarUtil.setLeftButton(view, new TitleBarUtil.TitleBarClickListener() {
            @Override
            public void onClick() {
                mActivity.finish();
            }
        });
        TitleBarUtil.setRightButton(view, mActivity.getString(R.string.live_history), false, false, new TitleBarUtil.TitleBarClickListener() {
            @Override
            public void onClick() {
                LiveHistoryActivity.start(mActivity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_more:
                reloadOnResume = true;
                AllLiveActivity.start(mActivity, "meeting");
                break;
        }
    }

    public void onLiveListLoaded(boolean success, ApiResponse<List<LiveItem>> response) {
        List<LiveItem> list = response.data;
        // The container is reset to normal first, then switched to no-data or retry only when the
        // list ends up empty.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if (success) {
            if (list != null) {
                boolean refresh = false;
                // Only a page-1 response replaces the list; later pages append to it.
                if (pageIndex == 1) {
                    items.clear();
                    refresh = true;
                }
                if (!list.isEmpty()) {
                    items.addAll(list);
                }
                adapter.refreshDates(refresh);
                // Passes true when the page held fewer than 20 items: 12 gives true, 20 gives
                // false.
                listView.onLoadComplete(list.size() >= 20 ? false : true);
            }

            if (items.isEmpty()){
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
            }
        } else {
            // A failure while items are already shown keeps them on screen instead of showing
            // retry.
            if (items.isEmpty()){
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
            listView.onLoadComplete(true);
        }
    }

    private void requestLiveList() {
        QaManager QaCourseManager = ((QaManager) appRuntime.getManager(3));
        QaCourseManager.requestLiveList(pageIndex, 20);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (bannerFragment != null) {
            bannerFragment.loadBanners();
        }
        requestLiveList();
    }

    @Override
    public void onLoadMore() {
        // pageIndex is advanced before the request, so its response appends rather than replaces.
        ++pageIndex;
        requestLiveList();
    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the list's first page is reloaded here; the banners are not.
        if (reloadOnResume) {
            reloadOnResume = false;
            pageIndex = 1;
            requestLiveList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
