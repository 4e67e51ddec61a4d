package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.ui.adapter.CommunityListAdapter;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.CommunityItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

/**
 * The community feed, blogs and questions newest first, 20 a page: everyone's (the community tab
 * of HomeActivity) or one user's (MyCommunityActivity). Likes and comments of the blogs shown
 * update their rows.
 */
public class CommunityListFragment extends WeiboMessageListFragment<CommunityItem, CommunityListAdapter> {
    private String userId;
    /**
     * The cursor of the page on its way (0: the newest), -1 when none is: another list's pages
     * arrive here too.
     */
    private long requested = -1;

    /**
     * @param userId whose items to show; null for everyone's
     */
    public static CommunityListFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        CommunityListFragment fragment = new CommunityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("userId");
    }

    @Override
    protected CommunityListAdapter createAdapter(ArrayList<CommunityItem> items) {
        return new CommunityListAdapter(items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered before the base asks for the first page.
        appRuntime.addObserver(momentCallback);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        appRuntime.removeObserver(momentCallback);
        super.onDestroyView();
    }

    private void load(long lastItemId) {
        requested = lastItemId;
        ((FocusManager) appRuntime.getManager(2)).requestCommunityList(userId, lastItemId);
    }

    @Override
    public void onRefresh() {
        load(0);
    }

    /**
     * Pages on after the blog or question of the last row.
     */
    @Override
    public void onLoadMore() {
        CommunityItem last = items.get(items.size() - 1);
        load("question".equals(last.getType()) ? last.getQuestion().getId() : last.getBlog().getBlogId());
    }

    /**
     * Redraws the like and comment counts of the visible row that shows the blog. The detail screen
     * likes its own copy of the blog, so the row takes the like from it.
     */
    private void updateRow(MomentEn blog) {
        for (int i = 0; i < items.size(); i++) {
            MomentEn row = items.get(i).getBlog();
            if (row != null && row.getBlogId() == blog.getBlogId()) {
                row.setIsLiked(blog.isIsLiked());
                row.setLikeCount(blog.getLikeCount());
                int child = i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
                adapter.refreshItemAt(listView.getChildAt(child), i);
                return;
            }
        }
    }

    private MomentObserver momentCallback = new MomentObserver() {
        @Override
        public void onCommunityList(boolean success, long lastItemId, ArrayList<CommunityItem> list) {
            if (lastItemId != requested) {
                return;
            }
            requested = -1;
            if (lastItemId == 0) {
                onNewestNotices(success, list);
            } else {
                onMoreNotices(success, list);
            }
        }

        @Override
        public void onLikeAdded(boolean success, MomentEn blog) {
            adapter.onLikeRemoved(success, blog);
            updateRow(blog);
        }

        @Override
        public void onLikeDeleted(boolean success, MomentEn blog) {
            adapter.onUnlikeRemoved(success, blog);
            updateRow(blog);
        }

        /**
         * The reply screen comments on its own copy of the blog.
         */
        @Override
        public void onCommentAdded(boolean success, MomentEn blog, ActionResult result) {
            if (success && blog != null) {
                for (CommunityItem item : items) {
                    if (item.getBlog() != null && item.getBlog().getBlogId() == blog.getBlogId()) {
                        item.getBlog().setCommentCount(blog.getCommentCount());
                        updateRow(item.getBlog());
                        return;
                    }
                }
            }
        }
    };
}
