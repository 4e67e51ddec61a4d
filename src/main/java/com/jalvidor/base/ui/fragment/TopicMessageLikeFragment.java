/*
 * Lists notices about likes in the same way the comment-notice list does, but calls QaManager's
 * like-notice loads. The first fetch waits for the first time the fragment becomes visible.
 * onFirstLoad replaces items and sets the empty-state style, onMoreLoaded appends the next page,
 * and load-more sends the last notice's topic_notice_id.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.MessageNoticeAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;
import java.util.List;

public class TopicMessageLikeFragment extends BaseFragment implements XListView.IXListViewListener {
    // 适配器
    private MessageNoticeAdapter adapter;
    // ui
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    // 数据
    private ArrayList<MessageNotice> items;
    /**
     * Guards the first visible load, so switching back to this page does not fetch again; refresh
     * and retry bypass it.
     */
    private boolean loaded = false;

    public static TopicMessageLikeFragment newInstance() {
        return new TopicMessageLikeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moment_msgfragment, container, false);
        initViews(view);
        initList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 加载通知完成
     */
    public void onFirstLoad(boolean isSuc, List<MessageNotice> result) {
        // The container is reset to normal before the branches, which then only set no-data or
        // retry.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if (isSuc) {
            if (result != null) {
                int count = result.size();
                items.clear();
                items.addAll(result);
                // Passes true only when the page held fewer than 20 notices, e.g. 5, and false for
                // a full page of 20.
                listView.onLoadComplete(count < 20);
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
            } else {
                listView.onLoadComplete(false);
            }
        } else {
            // A failed first load keeps any rows already shown and offers retry only when the list
            // is empty.
            if (items.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
            listView.onLoadComplete(false);
        }
    }

    /**
     * Adds the next page to the end of the list. Failure or a null result leaves the rows
     * unchanged and only ends the loading state.
     */
    public void onMoreLoaded(boolean isSuc, List<MessageNotice> result) {
        if (isSuc) {
            if (result != null) {
                int count = result.size();
                items.addAll(result);
                listView.onLoadComplete(count < 20);
                adapter.notifyDataSetChanged();
            } else {
                listView.onLoadComplete(false);
            }
        } else {
            listView.onLoadComplete(false);
        }
    }
    void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.moments_list);
        emptyContainer = (EmptyEmbeddedContainer) view.findViewById(R.id.empty_container);
        emptyContainer.setNoDataDefault(mActivity.getString(R.string.no_data));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadLikes();
            }
        });
    }

    void initList() {
        items = new ArrayList<MessageNotice>();
        adapter = new MessageNoticeAdapter(items);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The page stays in loading style until the first result arrives after it becomes visible.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                // loaded is set before loadLikes, so repeated visibility hints send only one first
                // request.
                loaded = true;
                loadLikes();
            }
        }
    }
    private void loadLikes() {
        ((QaManager) appRuntime.getManager(3)).loadLikeNotices();
    }

    private void loadLikesFrom(long minId) {
        ((QaManager) appRuntime.getManager(3)).loadMoreLikeNotices(minId);
    }

    @Override
    public void onRefresh() {
        loadLikes();
    }

    @Override
    public void onLoadMore() {
        // The last notice's topic_notice_id is sent as the starting point for the next page.
        loadLikesFrom(items.get(items.size() - 1).getTopic_notice_id());
    }

    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }
}
