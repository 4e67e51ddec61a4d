package com.jalvidor.base.ui.fragment;

import android.view.View;

import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.adapter.MicroblogAdapter;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

/**
 * The moments and comments that mention the user, newest first, 20 a page; a tap on the moment
 * opens it. WeiboMessageActivity hands the pages and the like results in.
 */
public class WeiboMessageAtFragment extends WeiboMessageListFragment<FeedItem, MicroblogAdapter> implements MicroblogAdapter.MicroblogActionListener {

    public static WeiboMessageAtFragment newInstance() {
        return new WeiboMessageAtFragment();
    }

    @Override
    protected MicroblogAdapter createAdapter(ArrayList<FeedItem> items) {
        MicroblogAdapter rows = new MicroblogAdapter(items);
        rows.setActionListener(this);
        return rows;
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
}
