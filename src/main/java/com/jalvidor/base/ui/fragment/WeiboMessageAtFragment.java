package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.adapter.MicroblogAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

/**
 * The moments and comments that mention the user, newest first, 20 a page; a tap on the moment
 * opens it. WeiboMessageActivity hands the pages and the like results in.
 */
public class WeiboMessageAtFragment extends BaseFragment implements XListView.IXListViewListener,
        MicroblogAdapter.MicroblogActionListener {
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private ArrayList<FeedItem> items = new ArrayList<>();
    private MicroblogAdapter adapter;

    public static WeiboMessageAtFragment newInstance() {
        return new WeiboMessageAtFragment();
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
        adapter = new MicroblogAdapter(items);
        adapter.setActionListener(this);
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

    public void onLikeAdded(boolean success, MomentEn blog) {
        adapter.onLikeFinished(success, blog);
        updateRow(blog);
    }

    public void onLikeDeleted(boolean success, MomentEn blog) {
        adapter.onUnlikeFinished(success, blog);
        updateRow(blog);
    }

    /**
     * Redraws the counts of the visible row that shows the blog.
     */
    private void updateRow(MomentEn blog) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMomentEntity() == blog) {
                int child = i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
                adapter.updateCounts(listView.getChildAt(child), i);
                return;
            }
        }
    }

    /**
     * A new moment may mention the user: the list loads its newest page again.
     */
    public void onBlogPosted(boolean success, MomentEn blog, ActionResult result) {
        if (success) {
            onRefresh();
        }
    }

    @Override
    public void onAction(View view, MomentEn moment, CommentEntity comment) {
        WeiboDetailActivity.start(getActivity(), moment);
    }

    @Override
    public void onRefresh() {
        ((FocusManager) appRuntime.getManager(2)).requestAtNotices();
    }

    @Override
    public void onLoadMore() {
        ((FocusManager) appRuntime.getManager(2)).requestMoreAtNotices(items.get(items.size() - 1).getNoticeId());
    }

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }
}
