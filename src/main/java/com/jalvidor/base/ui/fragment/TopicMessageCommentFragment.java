/*
 * Lists notices about comments, fetched through QaManager only after the fragment first becomes
 * visible. setUserVisibleHint starts the first load once, guarded by the loaded flag. The reply
 * arrives in onFirstLoad, which replaces items, and load-more replies arrive in onMoreLoaded,
 * which appends. Refresh and retry repeat the first load, and load-more asks for notices after the
 * last item's topic_notice_id.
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

public class TopicMessageCommentFragment extends BaseFragment implements XListView.IXListViewListener {
    // 适配器
    private MessageNoticeAdapter adapter;
    // ui
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    // 数据
    private ArrayList<MessageNotice> items;
    /**
     * Set once the first visible load has been started, so showing the page again does not send
     * the request again.
     */
    private boolean loaded = false;


    public static TopicMessageCommentFragment newInstance() {
        return new TopicMessageCommentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moment_msgfragment, container, false);
        initViews(view);
        initList();
        return view;
    }

    /**
     * Replaces all items with the first page. A success with a null result only ends loading and
     * changes nothing. A failure shows retry only if there is nothing on screen.
     */
    public void onFirstLoad(boolean isSuc, List<MessageNotice> result) {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if (isSuc) {
            if (result != null) {
                int count = result.size();
                items.clear();
                items.addAll(result);
                // 20 returned notices pass false here, and any smaller page passes true.
                listView.onLoadComplete(count < 20);
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
            } else {
                listView.onLoadComplete(false);
            }
        } else {
            if (items.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
            listView.onLoadComplete(false);
        }
    }

    /**
     * Appends a further page. Nothing here changes the empty-state style, because rows were
     * already shown when load-more started.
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
        // Sets the text the container uses for its no-data state to the app's no_data string.
        emptyContainer.setNoDataDefault(mActivity.getString(R.string.no_data));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadNotices();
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
        // The loading style set here stays until onFirstLoad runs, because no request is sent
        // until the page becomes visible.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                // The flag is raised before the request goes out. Refresh and retry call
                // loadNotices directly and do not check it.
                loaded = true;
                loadNotices();
            }
        }
    }

    private void loadNotices() {
        ((QaManager) appRuntime.getManager(3)).loadCommentNotices();
    }

    private void loadNoticesFrom(long minId) {
        ((QaManager) appRuntime.getManager(3)).loadMoreCommentNotices(minId);
    }

    @Override
    public void onRefresh() {
        loadNotices();
    }

    @Override
    public void onLoadMore() {
        // Load-more sends the topic_notice_id of the last notice shown as the lower bound for the
        // next page.
        loadNoticesFrom(items.get(items.size() - 1).getTopic_notice_id());
    }

    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }
}
