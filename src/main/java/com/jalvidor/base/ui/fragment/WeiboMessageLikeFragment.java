/*
 * Gives WeiboMessageListFragment a MomentLikeAdapter and the two FocusManager requests for like
 * notices; the pages come back through the base's handlers.
 */
package com.jalvidor.base.ui.fragment;

import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.adapter.MomentLikeAdapter;
import com.jalvidor.base.ui.moment.entity.FeedItem;

import java.util.ArrayList;

/**
 * The likes of the user's moments, newest first, 20 a page. WeiboMessageActivity hands the pages
 * in.
 */
public class WeiboMessageLikeFragment extends WeiboMessageListFragment<FeedItem, MomentLikeAdapter> {

    public static WeiboMessageLikeFragment newInstance() {
        return new WeiboMessageLikeFragment();
    }

    @Override
    protected MomentLikeAdapter createAdapter(ArrayList<FeedItem> items) {
        return new MomentLikeAdapter(items);
    }

    @Override
    public void onRefresh() {
        ((FocusManager) appRuntime.getManager(2)).requestLikeNotices();
    }

    /**
     * Pages on from the last row's notice id; it needs at least one row, as items.get(-1) would
     * throw.
     */
    @Override
    public void onLoadMore() {
        ((FocusManager) appRuntime.getManager(2)).requestMoreLikeNotices(items.get(items.size() - 1).getNoticeId());
    }
}
