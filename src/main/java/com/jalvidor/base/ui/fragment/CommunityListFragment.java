package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.CommunityListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.CommunityItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import java.util.ArrayList;

/**
 * The community feed, blogs and questions newest first, 20 a page: everyone's (the community tab
 * of HomeActivity) or one user's (MyCommunityActivity). Likes and comments of the blogs shown
 * update their rows.
 */
public class CommunityListFragment extends BaseFragment implements XListView.IXListViewListener {
    private String userId;
    /**
     * The cursor of the page on its way (0: the newest), -1 when none is: another list's pages
     * arrive here too.
     */
    private long requested = -1;
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private ArrayList<CommunityItem> items = new ArrayList<>();
    private CommunityListAdapter adapter;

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
        adapter = new CommunityListAdapter(items);
        listView = (XListView) view.findViewById(R.id.moments_list);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        appRuntime.addObserver(momentCallback);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        onRefresh();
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

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }

    /**
     * Redraws the like and comment counts of the visible row that shows the blog.
     */
    private void updateRow(MomentEn blog) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getBlog() == blog) {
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
            if (success && list != null) {
                if (lastItemId == 0) {
                    items.clear();
                }
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }
            listView.onLoadComplete(success && (list == null || list.size() < 20));
            emptyContainer.setType(!items.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL
                    : success ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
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
