/*
 * Shows the user's tasks as a paged list, with an empty-state container for the loading, no-data
 * and retry states. Every resume reloads page 1. requestTasks sends the current pageIndex, and
 * taskListener.onMyTaskList merges each response into the tasks list, which is shared with
 * TaskAdapter. A successful response that leaves the list non-empty advances pageIndex, so the
 * next load-more asks for the following page. Tapping a task opens a screen chosen by its plan
 * category, after an expiry notice if the task has expired.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.jalvidor.base.ui.binder.ValidTimeViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.TaskEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;

import java.util.ArrayList;
import java.util.List;

public class MyTaskActivity extends TitlebarActivity implements XListView.IXListViewListener {

    private XListView taskListView;
    private EmptyEmbeddedContainer emptyContainer;
    private TaskAdapter taskAdapter;

    /**
     * Next page to request. onRefresh resets it to 1, and it advances by one after each successful
     * response that leaves the list non-empty.
     */
    private int pageIndex = 1;

    private ArrayList<TaskEn> tasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        setTitle(getString(R.string.text_my_task));
        appRuntime.addObserver(taskListener);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reloads from page 1, including returns from the task screens opened here.
        onRefresh();
    }

    protected void initViews() {
        pageIndex = 1;
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry sends the current pageIndex, which is 1 until some page has produced rows.
                requestTasks();
            }
        });

        taskListView = (XListView)findViewById(R.id.listview);
        taskListView.setPullRefreshEnable(true);
        taskListView.setPullLoadEnable(false);
        taskListView.setXListViewListener(this);
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts 1 because the list places one row before the tasks, so the first task
                // is at position 1.
                final TaskEn task = tasks.get(position - 1);
                // A task is treated as expired when it is marked invalid, no longer clickable and
                // not finished.
                if(task.valid_status.equals("invalid")&&!task.valid_click&&!task.is_finished) {
                    CommonDialog.showDialog(self, self.getString(R.string.honey_hint),
                            self.getString(R.string.task_expire)+"！", self.getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog commonDialog, View v) {
                                    openTask(task);
                                    // After the notice the task still opens, and its plan is
                                    // requested by id.
                                    loadPlan(task.plan_id);
                                }
                            });
                }else{
                    openTask(task);
                }
            }
        });

        taskAdapter = new TaskAdapter(tasks);
        taskListView.setAdapter(taskAdapter);

        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }
    private void loadPlan(long plan_id){
        QaManager manager = (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
        manager.requestPlan(plan_id);
    }

    private void openTask(TaskEn task) {
        if(task != null) {
            // Only the training and elective categories open a screen; any other category, or a
            // null task, does nothing.
            if(TaskEn.TYPE_TRAINING.equals(task.plan_category)) {
                TrainingCourseDetailActivity.start(MyTaskActivity.this,  task.plan_id + "");
            } else if(TaskEn.TYPE_ELECTIVE.equals(task.plan_category)) {
                TaskDetailActivity.start(MyTaskActivity.this,task.plan_id + "");
            }
        }
    }

    private void requestTasks() {
        QaManager manager = (QaManager) appRuntime.getManager(3);
        manager.requestMyTasks(pageIndex);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        requestTasks();
    }

    @Override
    public void onLoadMore() {
        // Sends pageIndex as it stands, because the previous response has already advanced it.
        requestTasks();
    }

    @Override
    public void onStartPullDown() {
        taskListView.stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(taskListener);
    }

    private ResponseDispatcher taskListener = new ResponseDispatcher() {
        @Override
        public void onMyTaskList(boolean isSuccess, ArrayList<TaskEn> taskEns) {
            if(isSuccess) {
                if(taskEns != null) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    // While pageIndex is 1, the response replaces the list instead of appending to
                    // it.
                    if(pageIndex == 1) {
                        tasks.clear();
                    }
                    tasks.addAll(taskEns);
                    taskAdapter.notifyDataSetChanged();
                    // Fewer than 20 tasks marks the last page: a first page of 20 keeps load-more
                    // on, and a next page of 7 ends it.
                    taskListView.onLoadComplete(taskEns.size() < 20);

                    // An empty list after the merge shows the no-data state and leaves pageIndex
                    // unchanged; otherwise pageIndex advances, for example from 1 to 2 after the
                    // first page.
                    if(tasks.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        pageIndex++;
                    }
                } else {
                    // A success without a list shows retry only when no rows are displayed; rows
                    // already shown stay.
                    if(tasks.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            } else {
                if(tasks.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
                // A failed request also ends paging.
                taskListView.onLoadComplete(true);
            }
        }

        @Override
        public void onTrainingClassDetail(boolean isSuccess, TrainingCourseEn courseEn, boolean isValid, String error) {
            // A valid training class detail reloads the task list from page 1.
            if(isValid) {
                MyTaskActivity.this.onRefresh();
            }
        }
    };

    /**
     * Wraps the activity's tasks list, so changes to that list show after notifyDataSetChanged.
     */
    private class TaskAdapter extends BaseListAdapter<TaskEn> {

        public TaskAdapter(List<TaskEn> list) {
            super(list);
        }

        @Override
        protected void bindView(ViewHolder holder, TaskEn data, int position) {
            TextView title = holder.findTextView(R.id.task_name);
            title.setText(data.plan_name);
            TextView experienceText = holder.findTextView(R.id.reward_1);
            // Each reward is coloured and followed by its label, for example "15 " plus the
            // experience string.
            experienceText.setText(formatReward(data.experience));
            experienceText.append(" " + holder.getItemView().getResources().getString(R.string.experience));
            TextView goldText = holder.findTextView(R.id.reward_2);
            goldText.setText(formatReward(data.gold));
            goldText.append(" " + holder.getItemView().getResources().getString(R.string.text_gold));
            // Validity status and valid time are bound by separate binders on the item's root
            // layout.
            new ValidStatusViewHolder(holder.findView(R.id.layout_list_item)).bindStatus(getApplicationContext(), data, true);
            new ValidTimeViewHolder(holder.findView(R.id.layout_list_item)).bindValidTime(data);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_my_task_adapter;
        }

        private SpannableString formatReward(String reward) {
            // A null or empty reward is shown as "0", so the span always covers at least one
            // character.
            if(TextUtils.isEmpty(reward)) {
                reward = "0";
            }
            SpannableString spString = new SpannableString(reward);
            spString.setSpan(new ForegroundColorSpan(0xFFFC8108), 0, reward.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spString;
        }
    }
}
