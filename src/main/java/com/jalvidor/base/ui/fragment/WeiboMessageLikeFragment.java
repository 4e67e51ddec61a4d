package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.MomentLikeAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.moment.entity.FeedItem;

import java.util.ArrayList;

/**
 * The likes of the user's moments, newest first, 20 a page. WeiboMessageActivity hands the pages
 * in.
 */
public class WeiboMessageLikeFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private ArrayList<FeedItem> items = new ArrayList<>();
    private MomentLikeAdapter adapter;

    public static WeiboMessageLikeFragment newInstance() {
        return new WeiboMessageLikeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.moment_msgfragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        adapter = new MomentLikeAdapter(items);
        listView = (XListView) view.findViewById(R.id.moments_list);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        onRefresh();
    }

    public void onNewestNotices(boolean success, ArrayList<FeedItem> notices) {
        if (success && notices != null) {
            items.clear();
            items.addAll(notices);
            adapter.notifyDataSetChanged();
        }
        listView.onLoadComplete(success && (notices == null || notices.size() < 20));
        emptyContainer.setType(!items.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL
                : success ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
    }

    public void onMoreNotices(boolean success, ArrayList<FeedItem> notices) {
        if (success && notices != null) {
            items.addAll(notices);
            adapter.notifyDataSetChanged();
        }
        listView.onLoadComplete(success && (notices == null || notices.size() < 20));
    }

    @Override
    public void onRefresh() {
        ((FocusManager) appRuntime.getManager(2)).requestLikeNotices();
    }

    @Override
    public void onLoadMore() {
        ((FocusManager) appRuntime.getManager(2)).requestMoreLikeNotices(items.get(items.size() - 1).getNoticeId());
    }

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }
}
