/*
 * Lists today's tasks and reloads them each time the screen resumes or the list is pulled down.
 * Tapping the title-bar text hands every task whose action is ACTION_RECEIVE to the adapter for
 * collection. onRefresh asks the account manager for the tasks; the observer then replaces the
 * shared tasks list that the adapter reads and sets the empty container. A successful sign-in or
 * reward reply triggers another refresh, and a reward reply also opens the adapter's reward
 * dialog.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.DailyTaskAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.DailyTask;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's tasks with their rewards: signing in is done here, other tasks lead to their screens,
 * and finished ones are collected one by one or all at once (title bar).
 */
public class DailyTaskActivity extends TitlebarActivity implements XListView.IXListViewListener {

    /** DailyTask.action of a finished task whose reward waits to be collected. */
    private static final int ACTION_RECEIVE = 4;

    /**
     * Shared with the adapter; the observer refills this same list object rather than replacing
     * it.
     */
    private List<DailyTask> tasks = new ArrayList<>();
    private DailyTaskAdapter adapter;
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DailyTaskActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        setTitle(R.string.daily_task);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.receive_all);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                receiveAll();
                return true;
            }
        });
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        // Only pull-to-refresh is used, which is why onLoadMore and onStartPullDown stay empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new DailyTaskAdapter(tasks);
        listView.setAdapter(adapter);
        appRuntime.addObserver(listener);
        // Only the loading state is set here; the first request comes from onResume, which runs
        // after onCreate.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tasks done on other screens show up on return.
        onRefresh();
    }

    /**
     * Gathers the tasks whose action equals ACTION_RECEIVE. For example, actions 4, 1, 4 give two
     * tasks that are passed to the adapter together, while no match at all shows a toast and sends
     * nothing.
     */
    private void receiveAll() {
        List<DailyTask> finished = new ArrayList<>();
        for (DailyTask task : tasks) {
            if (task.action == ACTION_RECEIVE) {
                finished.add(task);
            }
        }
        if (finished.isEmpty()) {
            ToastUtil.showToast(this, R.string.no_reward_to_receive);
        } else {
            adapter.submitTasks(finished);
        }
    }

    @Override
    public void onRefresh() {
        ((AccountManager) appRuntime.getManager(1)).requestDailyTasks();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStartPullDown() {
    }

    private ApiResponseObserver listener = new ApiResponseObserver() {
        @Override
        public void onEverydayTasks(boolean success, ArrayList<DailyTask> list) {
            // The pull-down indicator is closed on every reply, successful or not.
            listView.onLoadComplete(true);
            // On failure the old rows stay in place, and retry is shown only when there is nothing
            // to display.
            if (success && list != null) {
                tasks.clear();
                tasks.addAll(list);
                adapter.notifyDataSetChanged();
                emptyContainer.setType(tasks.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                        : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else if (tasks.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onSignin(boolean success, boolean isTodaySignIn, DailyTask task) {
            if (success) {
                ToastUtil.showToast(DailyTaskActivity.this, R.string.sign_success);
                // Reloads so the signed-in task shows its new state.
                onRefresh();
            }
        }

        @Override
        public void onTakeWelfare(boolean success, ApiResponse<List<DailyTask>> response) {
            if (success) {
                // The dialog receives the reply and the list view; the refresh that follows
                // reloads the tasks after collection.
                adapter.showRewardDialog(DailyTaskActivity.this, response, listView);
                onRefresh();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no reply reaches a destroyed screen.
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}
