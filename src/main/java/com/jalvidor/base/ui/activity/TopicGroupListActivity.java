/*
 * Lists topic groups in a pull-to-refresh list, with a title-bar message icon that opens
 * TopicGroupMessageActivity. initViews sets the icon's unread dot from QaManager and requests the
 * first page. Pages come back through topicEventListener, which fills topicGroups, the list the
 * adapter wraps. onLoadMore pages by the last group's id, and a successful newest-like response
 * clears the dot.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.common.entity.TopicGroupEn;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.TopicGroupAdapter;
import com.jalvidor.base.thirdpart.list.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 子主题列表
 */
public class TopicGroupListActivity extends TitlebarActivity implements XListView.IXListViewListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TopicGroupListActivity.class));
    }

    private XListView listView;
    private TopicGroupAdapter adapter;

    private ResponseDispatcher topicEventListener = new ResponseDispatcher() {
        @Override
        public void onTopicGroupsByPage(boolean success, ApiResponse<List<TopicGroupEn>> result) {
            List<TopicGroupEn> data = result.data;
            if (success && data != null) {
                // A response id of 0 matches requestTopicGroups(0) and is treated as a first page,
                // so the list is replaced instead of extended.
                if (result.id == 0) {
                    topicGroups.clear();
                }
                topicGroups.addAll(data);
                adapter.notifyDataSetChanged();
                // Passes true when fewer than 20 groups arrive, for example 7.
                listView.onLoadComplete(data.size() < 20);
            } else {
                // On failure or null data the current groups are kept. The flag passed depends on
                // whether any groups had been loaded.
                if (topicGroups.isEmpty()) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
            }
        }

        @Override
        public void onTopicLikeNewest(boolean success, ApiResponse<List<MessageNotice>> result) {
            if (success) {
                setUnreadDot(false);
            }
        }
    };
    private List<TopicGroupEn> topicGroups = new ArrayList<TopicGroupEn>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_group_list);
        setTitle(getString(R.string.title_topic_group));
        setTitlebarVisibility(2, View.VISIBLE);
        setTitlebarDrawable(2, R.drawable.icon_message_normal_selector,
                0);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View view) {
                TopicGroupMessageActivity.start(TopicGroupListActivity.this);
                return true;
            }
        });
        appRuntime.addObserver(topicEventListener);
        initViews();
    }

    private void setUnreadDot(boolean unread) {
        setTitlebarDrawable(2,
                unread ? R.drawable.icon_message_dot_selector
                        : R.drawable.icon_message_normal_selector,
                0);
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new TopicGroupAdapter(this, topicGroups);
        listView.setAdapter(adapter);
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // The dot shows QaManager's unread state when the screen is created; afterwards this
        // screen only clears it.
        boolean unread = qaManager.hasUnreadNotice();
        setUnreadDot(unread);
        requestTopicGroups(0);
    }

    private void requestTopicGroups(long lastTopicId) {
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.fetchTopicGroups(lastTopicId);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(topicEventListener);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        requestTopicGroups(0);
    }

    @Override
    public void onLoadMore() {
        // The cursor is the last group's topic_group_id, so at least one group must be loaded.
        int size = topicGroups.size();
        TopicGroupEn last = topicGroups.get(size - 1);
        long lastId = last.topic_group_id;
        requestTopicGroups(lastId);
    }

    @Override
    public void onStartPullDown() {
    }
}
