/*
 * Shows one solution inside a learning plan: a header with cover, title, target and key tags and a
 * shortened description, then a list of course, exam and survey nodes that open their own screens
 * when tapped. initViews builds the views and sends the first detail request through the manager
 * from appRuntime; solutionListener receives the reply, binds the header and refills the shared
 * nodes list behind NodeAdapter. Pull-to-refresh, onResume after the first bind, and
 * course-complete or chapter events all send the request again. planEventListener turns course and
 * exam finish events for this plan and solution into read reports for the matching node.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.SolutionDetailEn;
import com.jalvidor.base.ui.fragment.CourseInfoFragment;
import com.jalvidor.lib.ui.widget.taggroup.TagGroup;
import com.jalvidor.lib.util.NDTextUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SolutionCourseDetailActivity extends TitlebarActivity implements XListView.IXListViewListener {

    /**
     * Latest detail from the server; null until the first successful reply, and replaced on each
     * refresh.
     */
    private SolutionDetailEn solution;
    private XListView listView;
    /**
     * The same list instance is handed to NodeAdapter, so it is cleared and refilled in place and
     * the adapter is then notified, never swapped for a new list.
     */
    private List<SolutionDetailEn.SolutionNode> nodes = new ArrayList<>();
    private NodeAdapter adapter;
    private SimpleDraweeView coverImage;//课程封面
    private TextView titleView;
    private TagGroup targetTags; // 目标
    private TagGroup keyTags;//重点
    private TextView infoText;
    private EmptyEmbeddedContainer emptyContainer;

    private String solutionId;
    private String planId;

    /**
     * Filled by CourseInfoFragment.splitLabels from the solution's labels and shown in the target
     * and key tag groups.
     */
    private List<String> targetList = new ArrayList<>();
    private List<String> keyList = new ArrayList<>();
    /**
     * Plan name from the last detail reply, passed on to the exam screen.
     */
    private String planName;

    private void reportCourseStudy(long planId, long solutionId, long courseId) {
        ((QaManager) appRuntime.getManager(3)).submitChapterRead(planId, 0L, solutionId, courseId);
    }

    public static void start(Context context, String plandId, String solutionId) {
        // Nothing is launched when the plan id is empty; the solution id is not checked.
        if (!TextUtils.isEmpty(plandId)) {
            Intent intent = new Intent(context, SolutionCourseDetailActivity.class);
            intent.putExtra("plan_id", plandId);
            intent.putExtra("solution_id", solutionId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setTitle(getString(R.string.title_solution_course));
        // Both observers are registered before initViews sends the first request, so the listener
        // is in place when the reply arrives; onDestroy removes them again.
        appRuntime.addObserver(solutionListener);
        appRuntime.addObserver(planEventListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(solutionListener);
        appRuntime.removeObserver(planEventListener);
    }

    @Override
    protected void onSaveData(Bundle data) {
        data.putString("plan_id", planId);
        data.putString("solution_id", solutionId);
    }

    @Override
    protected void onRestoreData(Bundle data) {
        // Restored ids fall back to an empty string when the key is absent.
        planId = data.getString("plan_id", "");
        solutionId = data.getString("solution_id", "");
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        planId = intent.getStringExtra("plan_id");
        solutionId = intent.getStringExtra("solution_id");
    }

    /**
     * 查看是否显示完成
     */
    private void showCompleteDialog() {
        // The dialog appears only when the server asks for a status update and names the plan the
        // solution was completed in; confirming dismisses it and asks the manager to mark that
        // completion.
        if (solution.isNeed_update_complete_status() && solution.getCompleted_in_plan() != null) {
            CommonDialog.buildDialog(SolutionCourseDetailActivity.this, null, getString(R.string.congratulation_finish_not_need_learn_solution),
                    getString(R.string.confirm), new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public void onClick(CommonDialog dialog, View view) {
                            dialog.dismiss();
                            ((QaManager) appRuntime.getManager(3)).requestCompleteCourse(solution.getPlan().getId(), 0L,
                                    solution.getId(), solution.getCompleted_in_plan());
                        }
                    }, false, false).show();
        }
    }

    private void initViews() {
        View header = View.inflate(this, R.layout.item_solution_detail_header, null);
        coverImage = (SimpleDraweeView) header.findViewById(R.id.iv_course_image);
        titleView = (TextView) header.findViewById(R.id.task_title);
        targetTags = (TagGroup) header.findViewById(R.id.target_list);
        keyTags = (TagGroup) header.findViewById(R.id.key_list);
        infoText = ((TextView) header.findViewById(R.id.more_text));
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                requestSolution(planId);
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        // Added as a non-selectable header, so it scrolls with the nodes but cannot be clicked.
        listView.addHeaderView(header, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset of two covers the rows that precede the first node in the list,
                // including the header added above; node 0 is at list position 2.
                SolutionDetailEn.SolutionNode info = nodes.get(position - 2);
                if (info != null) {
                    // Defaults to the plan id but is replaced by the id of the plan the solution
                    // was completed in when the detail names one, and is then parsed as a long for
                    // the target screen.
                    String couse_id = planId;
                    if (solution != null && solution.getCompleted_in_plan() != null) {
                        couse_id = String.valueOf(solution.getCompleted_in_plan().getId());
                    }
                    // Type 10 opens the course, 8 opens the exam and 9 opens the survey; other
                    // types do nothing.
                    switch (info.getNode_type()) {
                        case 10:
                            CourseDetailActivity.launchCourseWithSolution(SolutionCourseDetailActivity.this, Long.valueOf(couse_id), Long.valueOf(solutionId), info.getNode_id());
                            break;
                        case 8:
                            ExamDetailActivity.start((Context)SolutionCourseDetailActivity.this, info.getNode_id() + "", info.getNode_name(), solutionId, Long.parseLong(couse_id),planName);
                            break;
                        case 9:
                            // A survey does not open while the solution's status is "notStarted".
                            if (!"notStarted".equals(solution.valid_status)) {
                                Survey2WebActivity.launch(SolutionCourseDetailActivity.this, couse_id, solutionId, info.getId() + "", info.getNode_id() + "");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        adapter = new NodeAdapter(nodes);
        listView.setAdapter(adapter);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        // Kept false until bindSolution runs, so onResume does not request again before the first
        // load.
        loaded = false;
        requestSolution(planId);
    }


    class NodeAdapter extends BaseListAdapter<SolutionDetailEn.SolutionNode> {

        public NodeAdapter(List<SolutionDetailEn.SolutionNode> list) {
            super(list);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_solution_detail_adapter;
        }

        @Override
        protected void bindView(ViewHolder holder, SolutionDetailEn.SolutionNode data, int position) {
            holder.findTextView(R.id.item_course_name).setText(data.getNode_name());
            int study_count = data.getStudy_count();
            SimpleDraweeView coverView = (SimpleDraweeView) holder.findView(R.id.item_course_image);
            ImageView completeView = holder.findImageView(R.id.item_iv_complete);
            // Status icons are checked in order success, fail, unchecked exam; resource 0 clears
            // the icon so a recycled row does not keep an old one.
            if (data.isSuccess()) {
                completeView.setImageResource(R.drawable.icon_complete_success);
            } else if (data.isFail()) {
                completeView.setImageResource(R.drawable.icon_complete_fail);
            } else if (data.isExam_unchecked()) {
                completeView.setImageResource(R.drawable.icon_to_read_circle);
            } else {
                completeView.setImageResource(0);
            }
            ImageView type_image = holder.findImageView(R.id.course_type);
            int node_type = data.getNode_type();
            // Survey nodes (type 9) use a bundled cover and the "fill" plural for the count; every
            // other type uses its remote cover with a size suffix and the "finish" plural, e.g.
            // study_count 3 gives "3" followed by that plural's text for 3.
            if (9 == node_type) {
                coverView.setImageURI(Uri.parse("res://com.jalvidor.az/" + R.drawable.evaluate_cover));
                holder.findTextView(R.id.item_complete_count).setText(study_count + getResources().getQuantityString(R.plurals.some_people_fill, study_count));
            } else {
                coverView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(data.getNode_cover_url())));
                holder.findTextView(R.id.item_complete_count).setText(study_count + getResources().getQuantityString(R.plurals.some_people_finish, study_count));
            }
            if (8 == node_type) {
                type_image.setImageResource(R.drawable.icon_type_exam);
            } else if (9 == node_type) {
                type_image.setImageResource(R.drawable.icon_type_survey);
            } else {
                type_image.setImageResource(0);
            }
        }
    }

    /**
     * Maps a course or exam id to the id of the node that points at it by comparing with each
     * node's node_id as a string; returns the node's own id, or "" when no node matches, as when
     * nodes is still empty.
     */
    private String findNodeId(String courseId) {
        for (SolutionDetailEn.SolutionNode info : nodes) {
            if (courseId.equals(String.valueOf(info.getNode_id()))) {
                return String.valueOf(info.getId());
            }
        }
        return "";
    }

    private void requestSolution(String planId) {
        ((QaManager) appRuntime.getManager(3)).getSolutionDetail(planId, solutionId);
    }

    @Override
    public void onRefresh() {
        requestSolution(planId);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onStartPullDown() {

    }

    private void bindSolution(SolutionDetailEn info) {
        loaded = true;
        titleView.setText(info.getName());
        coverImage.setController(FrescoHelper.buildDraweeController(coverImage.getController(), info.getThumbnail_url()));
        CourseInfoFragment.splitLabels(info.getLabels(), targetList, keyList);
        targetTags.setTags(targetList);
        // The key-points block is hidden entirely when there are no key labels.
        if (!keyList.isEmpty()) {
            findViewById(R.id.ll_key).setVisibility(View.VISIBLE);
            keyTags.setTags(keyList);
        } else {
            findViewById(R.id.ll_key).setVisibility(View.GONE);
        }
        final String content = info.getInfo();
        infoText.setText(content);
        // The listener removes itself first so it runs once, after layout, when the text view has
        // its final width; it then shortens the description with a limit of 3.
        infoText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                infoText.getViewTreeObserver().removeOnPreDrawListener(this);
                NDTextUtil.setEllipsize(SolutionCourseDetailActivity.this, infoText, content, 3);
                return true;
            }
        });
    }

    private ResponseDispatcher solutionListener = new ResponseDispatcher() {

        @Override
        public void onSolutionDetail(boolean success, ApiResponse<SolutionDetailEn> response) {
            // Replies are taken when they failed, carry no data, or belong to this plan; a
            // successful reply for another plan is ignored.
            if (!success || response.data == null || planId.equals(String.valueOf(response.data.getPlan().getId()))) {
                // Ends the pull-to-refresh state for every reply that passes the check.
                listView.onLoadComplete(true);
                if (success) {
                    solution = response.data;
                    if (solution != null) {
                        showCompleteDialog();
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                        bindSolution(response.data);
                        planName = solution.getPlan().getName();
                        // A reply without nodes leaves the current list as it is.
                        if (solution.getNodes() != null) {
                            nodes.clear();
                            nodes.addAll(solution.getNodes());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                } else {
                    //400状态码时直接关闭页面
                    if (response.statusCode == 400) {
                        finish();
                    } else {
                        // Other failures show the retry view only when nothing is listed yet, so a
                        // failed refresh keeps the nodes already shown.
                        if (nodes.isEmpty()) {
                            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                        }
                    }
                }
            }
        }

        @Override
        public void onCourseComplete(boolean success, ApiResponse<CourseCompleteEn> response) {
            // Both completion and chapter-read replies reload the detail, whether or not they
            // succeeded, so node statuses and counts are updated.
            onRefresh();
        }

        @Override
        public void onChapterNode(boolean success, ApiResponse<ChapterReadEn> response) {
            onRefresh();
        }
    };

    private boolean loaded = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on return from a node screen, but only after the first bind, since initViews
        // already sends the first request.
        if (loaded) {
            requestSolution(planId);
        }
    }

    private BaseActionObserver planEventListener = new BaseActionObserver() {
        @Override
        public void onCourseFinish(ApiResponse data) {
            long planId = data.extras.getLong("planId");
            long solutionId = data.extras.getLong("solutionId");
            long courseId = data.extras.getLong("courseId");
            // Events are handled only for this page's plan and solution, compared as strings; the
            // event's course id is then mapped to a node id and reported as read.
            if (SolutionCourseDetailActivity.this.planId.equals(planId + "") && TextUtils.equals(SolutionCourseDetailActivity.this.solutionId, solutionId + "")) {
                String nodeId = findNodeId(String.valueOf(courseId));
                if (!TextUtils.isEmpty(nodeId)) {
                    reportCourseStudy(planId, solutionId, Long.valueOf(nodeId));
                }
            }
        }

        @Override
        public void onExamFinish(ApiResponse data) {
            // Exam events carry string extras defaulting to "0"; the ids are parsed as longs only
            // after a matching node id is found.
            String planId = data.extras.getString("planId", "0");
            String solutionId = data.extras.getString("solutionId", "0");
            String examId = data.extras.getString("examId", "0");
            if (SolutionCourseDetailActivity.this.planId.equals(planId) && TextUtils.equals(SolutionCourseDetailActivity.this.solutionId, solutionId)) {
                String nodeId = findNodeId(examId);
                if (!TextUtils.isEmpty(nodeId)) {
                    reportCourseStudy(Long.valueOf(planId), Long.valueOf(solutionId), Long.valueOf(nodeId));
                }
            }
        }
    };
}
