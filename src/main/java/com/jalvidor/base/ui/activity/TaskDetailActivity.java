/*
 * Shows one training plan as a list, with a header for the cover, title, valid time and rewards,
 * followed by the plan's task items. The id arrives through start() as the "id" extra and is saved
 * and restored under the same key. initViews asks the manager from getManager(3) for the detail.
 * The answer comes back asynchronously through dataCallback, which fills the header and replaces
 * taskItems. Tapping an item opens the course, exam or solution screen that matches its type.
 * needsReload is cleared before the first request and set once data is bound, so later onResume
 * calls refresh the page.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.ApiError;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.jalvidor.base.ui.binder.ValidTimeViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.TaskDetailEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends TitlebarActivity implements XListView.IXListViewListener {
    private String taskId;
    private List<TaskDetailEn.TaskItem> taskItems = new ArrayList<TaskDetailEn.TaskItem>();
    private TaskItemAdapter taskItemAdapter;
    private EmptyEmbeddedContainer emptyContainer;
    private XListView listView;
    private View headerView;
    private SimpleDraweeView courseImage;//封面
    private TextView tipText;
    private TextView typeText;// 培训类型
    private TextView taskTitleText;// 标题
    private LinearLayout studyTimeLayout;// 学习时长布局
    private TextView validTimeStartText;//起止时间
    private TextView validTimeEndText;
    private TextView tillOrAfterText;
    private TextView deadlineText;//截止期限
    private String planName;//点击按钮跳转详情使用

    private ImageView acceptStatusIcon;//领取状态标识
    private TextView rewardExpText;//经验值
    private TextView rewardGoldText;//金币

    /**
     * Returns without launching when taskId is null or empty, so the screen never opens without an
     * id to request.
     */
    public static void start(Context context, String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("id", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setTitle(R.string.task_detail);
        // Registered before initViews sends the first request so that its response reaches
        // dataCallback; onDestroy removes the same observer.
        appRuntime.addObserver(dataCallback);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(dataCallback);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putString("id", taskId);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        // Falls back to an empty id when none was saved.
        taskId = savedInstanceState.getString("id", "");
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        taskId = intent.getStringExtra("id");
    }

    private void initViews() {
        // Inflated with no parent and then added as a list header below; its child views are
        // cached in fields so bindTaskDetail can fill them on every response.
        headerView = View.inflate(this, R.layout.item_my_task_adapter_header, null);
        courseImage = (SimpleDraweeView) headerView.findViewById(R.id.iv_course_image);
        typeText = (TextView) headerView.findViewById(R.id.task_type);

        taskTitleText = (TextView) headerView.findViewById(R.id.task_title);
        tipText = (TextView) headerView.findViewById(R.id.task_tip);
        studyTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_study_time);
        validTimeStartText = (TextView) headerView.findViewById(R.id.tv_valid_time_start);
        validTimeEndText = (TextView) headerView.findViewById(R.id.tv_valid_time_end);
        tillOrAfterText = (TextView) headerView.findViewById(R.id.tv_till_or_after);
        deadlineText = (TextView) headerView.findViewById(R.id.tv_deadline);

        rewardExpText = (TextView) headerView.findViewById(R.id.reward_2);
        rewardGoldText = (TextView) headerView.findViewById(R.id.reward_1);
        acceptStatusIcon = (ImageView) headerView.findViewById(R.id.reward_accept_status);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {

            @Override
            public void onRetry() {
                // Retry sends the same request again, and the result again arrives through
                // dataCallback.
                loadTaskDetail(taskId);
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Only pull-to-refresh is used; with load-more off, onLoadMore stays empty.
        listView.setPullLoadEnable(false);
        // Passing false makes the header non-selectable, so taps on it do not reach the row click
        // handler.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has the refresh header and the task header before the items
                final TaskDetailEn.TaskItem taskItem = taskItems.get(position - 2);
                // Null entries and locked items ignore the tap.
                if (taskItem == null || taskItem.is_lock) {
                    return;
                }
                // An expired item that is not finished and not marked clickable first shows a
                // notice. The notice's single button still opens the item, and the access is
                // reported right away.
                if (taskItem.valid_status.equals("invalid") &&
                        taskItem.valid_click == false &&
                        taskItem.is_finished == false) {
                    CommonDialog.showDialog(self, self.getString(R.string.honey_hint), self.getString(R.string.task_expire) + "！", self.getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public void onClick(CommonDialog dialog, View view) {
                            openTaskItem(taskItem);
                        }
                    });
                    QaManager qaManager = (QaManager) (ElnApplication.getInstance()).getAppRuntime().getManager(3);
                    String type = "";
                    if (taskItem.task_type.equals(TaskDetailEn.TaskItem.TYPE_COURSE)) {
                        type = "course";
                    } else if (taskItem.task_type.equals(TaskDetailEn.TaskItem.TYPE_EXAM)) {
                        type = "quiz";
                    } else if (taskItem.task_type.equals(TaskDetailEn.TaskItem.TYPE_SOLUTION)) {
                        type = "solution";
                    }
                    // Reports which kind of item was opened; type stays empty for any task type
                    // other than course, exam or solution. Long.parseLong requires taskId to be a
                    // decimal number, e.g. "1024".
                    qaManager.reportTaskAccess(Long.parseLong(taskId), 0L, type, taskItem.task_id);
                } else {
                    openTaskItem(taskItem);
                }
            }
        });
        taskItemAdapter = new TaskItemAdapter(taskItems);
        listView.setAdapter(taskItemAdapter);

        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        // Kept false until the first response is bound, so the onResume that follows onCreate does
        // not send a second request.
        needsReload = false;
        loadTaskDetail(taskId);
    }

    /**
     * Chooses the target screen from task_type, and an unknown type does nothing. Each target gets
     * the plan id from taskId plus the item's id, and the exam screen also gets the plan name
     * stored by dataCallback.
     */
    private void openTaskItem(TaskDetailEn.TaskItem taskItem) {
        switch (taskItem.task_type) {
            case TaskDetailEn.TaskItem.TYPE_COURSE:
                CourseDetailActivity.launchCourse(this, Long.parseLong(taskId), taskItem.task_id);
                break;
            case TaskDetailEn.TaskItem.TYPE_EXAM:
                ExamDetailActivity.start(this, taskItem.task_id + "", taskItem.task_name, "", Long.parseLong(taskId), planName);
                break;
            case TaskDetailEn.TaskItem.TYPE_SOLUTION:
                SolutionCourseDetailActivity.start(this, taskId, String.valueOf(taskItem.task_id));
                break;
        }
    }

    private void loadTaskDetail(String taskId) {
        ((QaManager) (appRuntime.getManager(3))).requestTaskDetail(taskId);
    }

    /**
     * Sets needsReload so that returning to this screen, for example after opening an item,
     * reloads the plan.
     */
    private void bindTaskDetail(TaskDetailEn taskDetail) {
        needsReload = true;
        if (TextUtils.isEmpty(taskDetail.training_type_code_name)) {
            typeText.setVisibility(View.GONE);
        }
        typeText.setText(taskDetail.training_type_code_name);

        taskTitleText.setText(taskDetail.plan_name);
        courseImage.setController(FrescoHelper.buildDraweeController(courseImage.getController(), taskDetail.plan_img_url));

        new ValidTimeViewHolder(headerView).bindValidTime(taskDetail);

        // An invalid plan grays both reward labels.
        if ("invalid".equals(taskDetail.status)) {
            rewardExpText.setTextColor(getResources().getColor(R.color.exp_gray));
            rewardGoldText.setTextColor(getResources().getColor(R.color.gold_gray));
        }

        // Each reward reads as a colored number followed by a plain label, e.g. experience "20"
        // gives "20" in the highlight color and then the experience string.
        rewardExpText.setText(buildPriceText(taskDetail.experience));
        rewardExpText.append(getString(R.string.experience_with_space_before));
        rewardGoldText.setText(buildPriceText(taskDetail.gold));
        rewardGoldText.append(getString(R.string.gold_with_space_before));

        // The accept icon is shown only for status "passed" and hidden otherwise, so a refresh
        // updates it in both directions.
        if ("passed".equals(taskDetail.status)) {
            acceptStatusIcon.setVisibility(View.VISIBLE);
        } else {
            acceptStatusIcon.setVisibility(View.GONE);
        }
    }

    private SpannableString buildPriceText(String price) {
        // Null or empty prices become "0". The span covers the whole string, so only the number is
        // colored and the label appended afterwards keeps the default color.
        if (TextUtils.isEmpty(price)) {
            price = "0";
        }
        SpannableString ss = new SpannableString((price));
        ss.setSpan(new ForegroundColorSpan(0xFFFC8108), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private boolean needsReload;
    private ResponseDispatcher dataCallback = new ResponseDispatcher() {

        @Override
        public void onMyTaskDetail(boolean isSuccess, Object data, String requestId, boolean read) {
            // Every task-detail response from the runtime comes here, and responses for any other
            // request id are ignored. The refresh indicator is stopped only for this plan's
            // response.
            if (requestId.equals(taskId)) {
                listView.onLoadComplete(true);
                if (isSuccess) {
                    final TaskDetailEn taskDetail = (TaskDetailEn) data;
                    if (taskDetail != null) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                        bindTaskDetail(taskDetail);
                        planName = taskDetail.plan_name;

                        // Items are replaced only when the response includes a list; a null list
                        // keeps the rows already shown.
                        if (taskDetail.my_task_items != null) {
                            taskItems.clear();
                            taskItems.addAll(taskDetail.my_task_items);
                            taskItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A success with no data falls back to the retry view.
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                } else {
                    // A failed refresh keeps any rows already shown; the retry view replaces the
                    // page only when nothing has been loaded.
                    if (taskItems.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }

                    ApiError error = (ApiError) data;
                    if (error != null) {
                        // This one server message is shown as the no-data view and takes
                        // precedence over retry.
                        if (error.message.equals("计划状态不存在")) {
                            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                        }
                    }
                }
            }
        }
    };

    /**
     * Binds each TaskItem to a row of item_my_task_detail_adapter. It shares the taskItems list,
     * so dataCallback clearing and refilling that list, followed by notifyDataSetChanged, updates
     * the rows.
     */
    class TaskItemAdapter extends BaseListAdapter<TaskDetailEn.TaskItem> {

        public TaskItemAdapter(List<TaskDetailEn.TaskItem> list) {
            super(list);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_my_task_detail_adapter;
        }

        @Override
        protected void bindView(ViewHolder holder, final TaskDetailEn.TaskItem item, int position) {

            TextView title = holder.findTextView(R.id.task_name);
            title.setText(item.task_name);

            TextView finishedCount = holder.findTextView(R.id.finished_count);
            // The count is followed by a plural string chosen by that same count, e.g. 3 selects
            // the quantity form for 3.
            finishedCount.setText(item.finish_count + TaskDetailActivity.this.getResources().getQuantityString(R.plurals.some_people_finish, item.finish_count));

            SimpleDraweeView courseImage;
            courseImage = (SimpleDraweeView) holder.findView(R.id.task_img);
            // The image URL gets a size suffix from FrescoHelper before loading.
            Uri uri = Uri.parse(FrescoHelper.appendSizeSuffix(item.task_img_url));
            courseImage.setImageURI(uri);

            ImageView taskItemType = holder.findImageView(R.id.task_item_type);
            // Rows are reused, so every bind first makes the icon visible again; course rows then
            // hide it.
            taskItemType.setVisibility(View.VISIBLE);
            switch (item.task_type) {
                case TaskDetailEn.TaskItem.TYPE_COURSE:
                    taskItemType.setVisibility(View.GONE);
                    break;
                case TaskDetailEn.TaskItem.TYPE_EXAM:
                    taskItemType.setImageResource(R.drawable.icon_type_exam);
                    break;
                case TaskDetailEn.TaskItem.TYPE_SOLUTION:
                    taskItemType.setImageResource(R.drawable.icon_type_series);
                    break;
            }

            // Draws the item's validity status onto the row's root view.
            new ValidStatusViewHolder(holder.findView(R.id.root)).bindStatus(TaskDetailActivity.this.getApplicationContext(), item, true);
        }
    }

    /**
     * Pull-to-refresh requests the whole plan again, and dataCallback stops the indicator.
     */
    @Override
    public void onRefresh() {
        loadTaskDetail(taskId);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first response has been bound.
        if (needsReload) {
            loadTaskDetail(taskId);
        }
    }
}
