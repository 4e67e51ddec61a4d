/*
 * Gives WeiboMessageListFragment a CommentAdapter2 and the two FocusManager requests for comment
 * notices, and listens to the adapter so a row's action opens the reply screen.
 */
package com.jalvidor.base.ui.fragment;

import android.view.View;

import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.jalvidor.base.ui.adapter.CommentAdapter2;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

/**
 * The comments on the user's moments, newest first, 20 a page; a tap answers the comment.
 * WeiboMessageActivity hands the pages in.
 */
public class WeiboMessageCommentFragment extends WeiboMessageListFragment<FeedItem, CommentAdapter2> implements CommentAdapter2.CommentActionListener {

    public static WeiboMessageCommentFragment newInstance() {
        return new WeiboMessageCommentFragment();
    }

    @Override
    protected CommentAdapter2 createAdapter(ArrayList<FeedItem> items) {
        CommentAdapter2 rows = new CommentAdapter2(items);
        // Set on each adapter the base creates, so taps on rows reach onAction.
        rows.setActionListener(this);
        return rows;
    }

    @Override
    public void onAction(View view, MomentEn moment, CommentEntity comment) {
        // Passes the moment's id and author, the comment's id and its author's id and name, and
        // the moment itself, so the reply targets that comment.
        WeiboReplyActivity.start(getActivity(), moment.getBlogId(), moment.getAuthorId(), comment.getCommentId(),
                comment.getUserId(), comment.getUserName(), moment, 4);
    }

    @Override
    public void onRefresh() {
        ((FocusManager) appRuntime.getManager(2)).requestCommentNotices();
    }

    /**
     * Uses the last row's notice id as the cursor; with no rows, items.get(-1) throws.
     */
    @Override
    public void onLoadMore() {
        ((FocusManager) appRuntime.getManager(2)).requestMoreCommentNotices(items.get(items.size() - 1).getNoticeId());
    }
}
