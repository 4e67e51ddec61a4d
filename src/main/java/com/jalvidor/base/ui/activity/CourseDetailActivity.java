/*
 * Shows one course inside a plan and moves it through study, training and exam. Loading is a chain
 * of requests sent through the manager at index 3: course info, then train-and-chapter data, then
 * the challenge (pass way), whose reply finally calls updateUi to build or refresh the child
 * fragments. Replies arrive on three observers that initViews registers and onDestroy removes.
 * Each handler first compares the reply's ids with courseInfo, so replies for any other course are
 * dropped. courseInfo and trainAndChapter are the shared state: the handlers replace or mutate
 * them, and the delegate getters hand the same objects to the fragments.
 */
package com.jalvidor.base.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.PracticeResultData;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.entity.CoursePracticeEn;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.display.DisplayHelper;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.CourseStudyEn;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.fragment.CalendarFragment;
import com.jalvidor.base.ui.fragment.CourseChapterFragment;
import com.jalvidor.base.ui.fragment.CourseExamFragment;
import com.jalvidor.base.ui.fragment.CourseInfoFragment;
import com.jalvidor.base.ui.fragment.CourseMemoryFragment;
import com.jalvidor.base.ui.fragment.CourseStudyFragment;
import com.jalvidor.base.ui.fragment.CourseTrainFragment;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.ui.widget.StickyScrollView;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;
import com.jalvidor.lib.ui.widget.calendar.DateUtil;
import com.jalvidor.lib.util.ToastUtil;

import java.util.List;

public class CourseDetailActivity extends TitlebarActivity implements View.OnClickListener, CalendarFragment.CalendarDelegate, CourseChapterFragment.ChapterDelegate, CourseExamFragment.ExamDelegate, CourseInfoFragment.CourseDataProvider, CourseMemoryFragment.CourseMemoryDelegate, CourseStudyFragment.CourseStudyDelegate, CourseTrainFragment.CourseTrainDelegate {
    /**
     * Holds the chapter list and the pass way (challenge) for the course. The reward handlers
     * change its pass and read state in place, and updateUi and the button logic read it on every
     * refresh.
     */
    private CourseTrainAndChapterEn trainAndChapter;
    private CourseMemoryFragment memoryFragment;
    private CourseChapterFragment chapterFragment;
    private CourseExamFragment examFragment;
    /**
     * Identifies the course by plan id, solution id and course id. isCurrentCourse and
     * isCurrentPlanCourse match every incoming reply against it, so it must hold all three ids
     * before any reply is accepted.
     */
    private CourseInfoEn courseInfo;
    private CourseStudyFragment studyFragment = null;
    private CourseInfoFragment infoFragment = null;
    private CalendarFragment calendarFragment = null;
    private CourseTrainFragment trainFragment = null;

    private TextView learnStateText = null;
    private TextView trainStateText = null;
    private TextView examStateText = null;
    private LinearLayout trainLayout = null;
    private FrameLayout trainContainer = null;
    private FrameLayout calendarContainer = null;
    private LinearLayout examLayout = null;
    private FrameLayout examContainer = null;

    private Button studyButton = null;
    private StickyScrollView scrollView = null;

    private EmptyEmbeddedContainer emptyContainer = null;
    /**
     * Set once course info has loaded. The retry button uses it to choose where to restart: at the
     * chapter request if info is already loaded, otherwise at the info request.
     */
    private boolean hasDesInfo = false;
    /**
     * Built on the first challenge reply that needs a completion confirmation, then reused for
     * later ones. onCourseComplete dismisses it.
     */
    private CommonDialog dialog = null;
    private DisplayHelper displayManager = null;
    /**
     * Shown while a completion request is in flight. The dialog's confirm button ignores clicks
     * while it is visible, so only one request goes out at a time.
     */
    private ProgressBar completeLoadingBar = null;

    /**
     * Handles practice, exam and course-zip download events from the runtime.
     */
    private BaseActionObserver practiceListener = new BaseActionObserver() {
        @Override
        public void onPracticeFinish(ApiResponse<PracticeResultData> response) {
            PracticeResultData result = response.data;
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            // Unlike the chapter and scene handlers, there is no pass_state check here. Every
            // non-null practice result for this course shows a reward and marks the pass way finished.
            if (result != null && isCurrentCourse(planId, solutionId, courseId)) {
                CourseStudyEn study = new CourseStudyEn();
                study.coin = result.coin;
                study.exp = result.exp;
                study.rank = result.rank;
                study.courseInfo = courseInfo;
                showReward(study);
                // The pass way is marked finished in place. updateUi does not run here, so the
                // buttons keep their old state until the next reload.
                CourseChallengeEn pass = trainAndChapter == null ? null : trainAndChapter.pass_way;
                if (pass != null) {
                    pass.setPass_state(2);
                    pass.setRead_state(7);
                }
                ((EventManager) appRuntime.getManager(4)).fireCourseFinish(planId, solutionId, courseId);
            }
        }

        @Override
        public void onCourseZipDownloadFail(String courseId, int status) {
            if (courseInfo != null) {
                // courseId arrives as a string. Long.valueOf throws NumberFormatException on text
                // that is not a decimal number, and the result is unboxed before being compared
                // with the course id.
                if (Long.valueOf(courseId) == courseInfo.getCourse_id()) {
                    if (infoFragment != null)
                        infoFragment.onDownloadStopped();
                }
            }
        }

        @Override
        public void onCourseZipDownloadSuccess(String courseId) {
            if (courseInfo != null) {
                if (Long.valueOf(courseId) == courseInfo.getCourse_id()) {
                    if (infoFragment != null)
                        infoFragment.onDownloadFinished();
                }
            }
        }

        @Override
        public void onCourseZipDownloadDelete(ApiResponse response) {
            // Ids arrive as strings with "0" as the default and are parsed with Long.valueOf
            // before the full three-id match.
            String planId = response.extras.getString("planId", "0");
            String solutionId = response.extras.getString("solutionId", "0");
            String courseId = response.extras.getString("courseId", "0");
            if (isCurrentCourse(Long.valueOf(planId), Long.valueOf(solutionId), Long.valueOf(courseId))) {
                if (infoFragment != null) {
                    infoFragment.resetDownloadIcon();
                }
            }
        }

        @Override
        public void onExamFinish(ApiResponse response) {
            String planId = response.extras.getString("planId", "0");
            String solutionId = response.extras.getString("solutionId", "0");
            String examId = response.extras.getString("examId", "0");
            // The ids are compared as decimal strings, with "0" as the default when an arg is
            // missing. A screen whose plan or pass way is not loaded yet ignores the result.
            if (courseInfo != null && courseInfo.plan != null && trainAndChapter != null && trainAndChapter.pass_way != null
                    && planId.equals(String.valueOf(courseInfo.plan.getId())) && solutionId.equals(String.valueOf(courseInfo.getSolution_id()))
                    && trainAndChapter.pass_way.getQuiz() != null && examId.equals(String.valueOf(trainAndChapter.pass_way.getQuiz().id))) {
                // The course info reload restarts the whole load chain, so the exam state is
                // refreshed. The finish event then carries the ids from courseInfo, not the
                // strings from the reply.
                loadCourseInfo();
                ((EventManager) appRuntime.getManager(4)).fireCourseFinish(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id());
            }
        }
    };

    /**
     * Handles every course request that this screen sends through the manager at index 3, plus
     * plan, like, favour and evaluation results.
     */
    private ResponseDispatcher courseListener = new ResponseDispatcher() {

        @Override
        public void onPlanCourse(boolean result, long planId, long courseId) {
            if (isCurrentPlanCourse(planId, courseId)) {
                // The toast text comes from is_arranged before it is flipped. For example, with
                // is_arranged false and result true, the toast shows add_study_plan_success, the
                // flag becomes true and the title button reads quit_arrange. Only a quit
                // (is_arranged true) reloads course info.
                if (result == true) {
                    ToastUtil.showToast(CourseDetailActivity.this, courseInfo.is_arranged ? getString(R.string.give_up_success) : getString(R.string.add_study_plan_success));
                    if (courseInfo.is_arranged) {
                        loadCourseInfo();
                    }
                    courseInfo.is_arranged = !courseInfo.is_arranged;
                    setTitlebarText(2, courseInfo.is_arranged ? getString(R.string.quit_arrange) : getString(R.string.add_plan));
                } else {
                    ToastUtil.showToast(CourseDetailActivity.this, courseInfo.is_arranged ? getString(R.string.give_up_fail) : getString(R.string.add_study_plan_fail));
                }
            }
        }

        @Override
        public void onCourseLike(boolean result, ApiResponse response) {
            long planId = response.extras.getLong("planId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            boolean isLike = response.extras.getBoolean("like", false);
            // Likes are matched on plan and course id only. Favours, below, also check the
            // solution id.
            if (isCurrentPlanCourse(planId, courseId)) {
                if (infoFragment != null)
                    infoFragment.onLikeResult(result, isLike);
            }
        }

        @Override
        public void onCourseFavor(boolean result, ApiResponse response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            boolean isLike = response.extras.getBoolean("favour", false);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (infoFragment != null)
                    infoFragment.onFavorResult(result, isLike);
            }
        }

        @Override
        public void onEvaluationAdded(boolean result, EvaluationEn evaluationEn, String[] likes, long targetId, String targetType) {
            if (courseInfo != null) {
                // Only evaluations whose target type is "course" and whose target id matches this
                // course reload the info.
                if (targetType.equals("course")) {
                    if (courseInfo.getCourse_id() == targetId) {
                        loadCourseInfo();
                    }
                }
            }
        }

        @Override
        public void onCourseInfo(boolean result, ApiResponse<CourseInfoEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            CourseInfoEn info = response.data;
            int statusCode = response.extras.getInt("statusCode", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                // On success the reply replaces courseInfo entirely, and the chain moves on to the
                // chapter request. A failure leaves the retry view, and status 400 also closes the
                // screen.
                if (result && info != null) {
                    hasDesInfo = true;
                    courseInfo = info;
                    loadCourseChapters(courseInfo);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    if(statusCode == 400) {//已经删除
                        finish();
                    }
                }
            }
        }

        @Override
        public void onCoursePractice(boolean result, ApiResponse<CoursePracticeEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    // A successful practice reply reloads only the chapter data, not course info.
                    loadCourseChapters(courseInfo);
                }
            }
        }

        @Override
        public void onChapterNode(boolean result, ApiResponse<ChapterReadEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            response.extras.getLong("nodeId", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    ChapterReadEn chapterReadEn = response.data;
                    CourseChallengeEn passWay = trainAndChapter == null ? null : trainAndChapter.pass_way;
                    // A reward is shown only when the chapter reports pass state 2 and the stored
                    // pass way is not yet at 2, so a repeated reply gives no second reward. The
                    // chapter data is reloaded either way.
                    if (chapterReadEn.pass_state == 2 && passWay != null && passWay.getPass_state() != 2) {
                        passWay.setPass_state(2);
                        passWay.setRead_state(7);
                        CourseStudyEn study = new CourseStudyEn();
                        study.credit = chapterReadEn.credit;
                        study.coin = chapterReadEn.coin;
                        study.exp = chapterReadEn.exp;
                        study.rank = chapterReadEn.rank;
                        study.courseInfo = courseInfo;
                        showReward(study);
                        ((EventManager) appRuntime.getManager(4)).fireCourseFinish(planId, solutionId, courseId);
                    }

                    loadCourseChapters(courseInfo);
                }
            }
        }

        @Override
        public void onCourseAssessment(boolean result, ApiResponse<CourseChallengeEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    // A challenge reply can arrive before any chapter data exists, so an empty
                    // holder is created to carry the pass way. updateUi then runs with it.
                    if (trainAndChapter == null) {
                        trainAndChapter = new CourseTrainAndChapterEn();
                    }
                    trainAndChapter.pass_way = response.data;
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    updateUi(trainAndChapter.pass_way);
                    // The confirmation dialog appears only for a course that is not downloaded and
                    // that is flagged for a completion-status update.
                    if (!courseInfo.is_download && courseInfo.need_update_complete_status) {
                        if (dialog == null) {
                            dialog = CommonDialog.buildDialog(CourseDetailActivity.this,null, getString(R.string.congratulation_finish_not_need_learn), getString(R.string.confirm), new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                    // All four checks must pass before a request is sent. While
                                    // the progress bar is visible, or when the course has no plan
                                    // or no completed_in_plan, a click does nothing.
                                    if (completeLoadingBar.getVisibility() != View.VISIBLE
                                            && courseInfo != null
                                            && courseInfo.plan != null
                                            && courseInfo.completed_in_plan != null) {
                                        completeLoadingBar.setVisibility(View.VISIBLE);
                                        QaManager qaManager = (QaManager) appRuntime.getManager(3);
                                        qaManager.requestCompleteCourse(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id(), courseInfo.completed_in_plan);
                                    }
                                }
                            }, false, false);
                            // Back inside the dialog is passed to the activity's onBackPressed.
                            // With need_update_complete_status set, that goes straight to the
                            // default back handling. Returning false lets the dialog process the
                            // key as well.
                            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        onBackPressed();
                                    }
                                    return false;
                                }
                            });

                        }
                        // suppressDismiss is called before every show, including when the dialog
                        // is reused.
                        dialog.suppressDismiss();
                        dialog.show();
                    }
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }

        @Override
        public void onCourseChapters(boolean result, ApiResponse<CourseTrainAndChapterEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            int statusCode = response.extras.getInt("statusCode", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    // The chapter data replaces trainAndChapter whole, including any pass way it
                    // carries. The chain then requests the challenge.
                    trainAndChapter = response.data;
                    loadTrainData(courseInfo);
                } else if(statusCode == 400) {//已经删除
                    // Status 400 opens a dialog that cannot be cancelled, and its confirm button
                    // closes the screen. Any other failure shows the retry view.
                    CommonDialog.showDialog(self, self.getString(R.string.honey_hint), "课程已被撤销", self.getString(R.string.confirm), new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            finish();
                        }
                    }).setCancelable(false);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }

        @Override
        public void onCourseComplete(boolean result, ApiResponse<CourseCompleteEn> response) {
            // The progress bar and the dialog are cleared before the id check, so a completion
            // reply for any course clears them.
            completeLoadingBar.setVisibility(View.GONE);
            if (dialog != null) {
                dialog.dismiss();
            }
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    CourseCompleteEn completeEn = response.data;
                    FLog.d("CourseDetailActivity","chapterReadEn:" + (completeEn == null ? "completeEn null" : completeEn.toString()));
                    if (completeEn != null) {
                        // A reward needs read state of at least 7 and pass state 2. These are the
                        // same values the other handlers write into the pass way when they mark it
                        // finished. Course info is reloaded on any successful reply.
                        if (completeEn.read_state >= 7 && 2 == completeEn.pass_state
                                && courseInfo != null) {
                            CourseStudyEn studyEn = new CourseStudyEn();
                            studyEn.course_id = courseInfo.getCourse_id();
                            studyEn.courseInfo = courseInfo;
                            studyEn.credit = completeEn.credit;
                            studyEn.exp = completeEn.exp;
                            studyEn.coin = completeEn.coin;
                            studyEn.rank = completeEn.rank;
                            studyEn.exaluate_state = completeEn.evaluation_state;
                            studyEn.isFromShareCourse = true;
                            showReward(studyEn);
                        }
                    }
                    loadCourseInfo();
                }
            }
        }

        @Override
        public void onPostCourseScene(boolean result, ApiResponse<CourseSceneResultEn> response) {
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            if (isCurrentCourse(planId, solutionId, courseId)) {
                if (result) {
                    CourseChallengeEn passWay = trainAndChapter == null ? null : trainAndChapter.pass_way;
                    CourseSceneResultEn sceneResultEn = response.data;
                    // This uses the same once-only guard as onChapterNode. A pass with coin, exp
                    // and rank all zero is logged at wtf level, and the reward screen is shown
                    // anyway.
                    if (sceneResultEn.pass_state == 2 && passWay != null
                            && passWay.getPass_state() != 2) {
                        passWay.setPass_state(2);
                        passWay.setRead_state(7);
                        if (sceneResultEn.coin == 0 && sceneResultEn.exp == 0 && sceneResultEn.rank == 0
                                && courseInfo != null) {
                            FLog.wtf(CourseDetailActivity.class.getSimpleName(), "DX-1728你到底从哪里来，为什么会为0 [" + courseInfo.getCourse_name() + "]");
                        }

                        CourseStudyEn studyEn = new CourseStudyEn();
                        studyEn.credit = sceneResultEn.credit;
                        studyEn.coin = sceneResultEn.coin;
                        studyEn.exp = sceneResultEn.exp;
                        studyEn.rank = sceneResultEn.rank;
                        studyEn.courseInfo = courseInfo;
                        showReward(studyEn);
                        ((EventManager) appRuntime.getManager(4)).fireCourseFinish(planId, solutionId, courseId);
                    }
                    loadCourseChapters(courseInfo);
                }
            }
        }

        @Override
        public void onCourseMemorySchema(boolean result, ChapterReadEn chapterReadEn, long planId, long courseId) {
            // Memory results are matched on plan and course id only. Unlike the scene handler,
            // this one copies no credit into the reward and fires no course-finish event.
            if (isCurrentPlanCourse(planId, courseId)) {
                if (result) {
                    // A null chapterReadEn skips the chapter reload as well.
                    if (chapterReadEn != null) {
                        CourseChallengeEn passWay = trainAndChapter == null ? null : trainAndChapter.pass_way;
                        if (chapterReadEn.pass_state == 2 && passWay != null
                                && passWay.getPass_state() != 2) {
                            passWay.setPass_state(2);
                            passWay.setRead_state(7);
                            if (chapterReadEn.coin == 0 && chapterReadEn.exp == 0 && chapterReadEn.rank == 0
                                    && courseInfo != null) {
                                FLog.wtf(CourseDetailActivity.class.getSimpleName(), "DX-1728你到底从哪里来，为什么会为0 [" + courseInfo.getCourse_name() + "]");
                            }

                            CourseStudyEn studyEn = new CourseStudyEn();
                            studyEn.coin = chapterReadEn.coin;
                            studyEn.exp = chapterReadEn.exp;
                            studyEn.rank = chapterReadEn.rank;
                            studyEn.courseInfo = courseInfo;
                            showReward(studyEn);
                        }
                        loadCourseChapters(courseInfo);
                    }
                }
            }
        }
    };

    /**
     * Passes the outcome of a posted moment to the reward display. That display's share action is
     * the only path that uses it.
     */
    private MomentObserver momentListener = new MomentObserver() {

        @Override
        public void onBlogPosted(boolean isSend, MomentEn blog, ActionResult result) {
            if (displayManager != null) {
                displayManager.onShareResult(isSend);
            }
        }
    };

    /**
     * Opens the course with solution id 0. Replies are then matched against 0 for the solution.
     */
    public static void launchCourse(Context context, long planId, long courseId) {
        launchCourseWithSolution(context, planId, 0, courseId);
    }


    /**
     * A null context does nothing. When the network is unavailable, the course opens only if a
     * finished download is stored for this plan, solution, course and the current user. Otherwise
     * a toast is shown and no activity starts.
     */
    public static void launchCourseWithSolution(Context context, long planId, long solutionId, long courseId) {
        if (context != null) {
            String userId = UserSession.getInstance(context).user_id;
            DownloadTaskInfo taskInfo = DownloadController.getInstance()
                .getDownloadDao().queryFinishedCourseInfo(String.valueOf(planId), String.valueOf(solutionId)
                    , String.valueOf(courseId), userId);
            if (AppRuntime2.isNetworkUnavailable() && taskInfo == null) {//未下载
                Toast.makeText(context, R.string.request_fail_network, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(context, CourseDetailActivity.class);
            // The extra keys must match the ones onResolveIntent reads.
            intent.putExtra("course_id", courseId);
            intent.putExtra("solution_id", solutionId);
            intent.putExtra("plan_id", planId);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        setTitle(getString(R.string.course_detail));
        // The views, including emptyContainer, must exist before loadCourseInfo sets its loading
        // state.
        initViews();
        loadCourseInfo();
    }

    @Override
    protected void onResolveIntent(Intent intent) {

        // A fresh CourseInfoEn is built with only the ids. The plan id is stored only when that
        // new object already has a plan. loadCourseInfo sends a request only when a plan is
        // present.
        courseInfo = new CourseInfoEn();
        long courseId = intent.getLongExtra("course_id", 0);
        long planId = intent.getLongExtra("plan_id", 0);
        long solutionId = intent.getLongExtra("solution_id", 0);
        courseInfo.setCourse_id(courseId);
        courseInfo.setSolution_id(solutionId);
        if (courseInfo.plan != null) {
            courseInfo.plan.setId(planId);
        }
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {

        // The keys must match onSaveData. The restored parcelables replace both shared fields
        // whole.
        trainAndChapter = savedInstanceState.getParcelable("res");
        hasDesInfo = savedInstanceState.getBoolean("mHasDesInfo");
        courseInfo = savedInstanceState.getParcelable("intro");
    }

    protected void initViews() {
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        // Retry restarts the chain at the step after the last one that succeeded, as far as
        // hasDesInfo can tell.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                if (hasDesInfo) {
                    loadCourseChapters(courseInfo);
                } else {
                    loadCourseInfo();
                }
            }
        });

        // Registered here and removed in onDestroy. Any reply broadcast by the runtime while the
        // activity lives reaches these observers.
        appRuntime.addObserver(courseListener);
        appRuntime.addObserver(momentListener);
        appRuntime.addObserver(practiceListener);

        // Without restored chapter data the screen starts in the retry state. The load started in
        // onCreate then switches it to loading.
        if (trainAndChapter == null) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
        } else {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }
        trainLayout = (LinearLayout) findViewById(R.id.ll_train);
        trainContainer = (FrameLayout) findViewById(R.id.lpdetail_train);

        scrollView = (StickyScrollView) findViewById(R.id.stick_sv);
        learnStateText = (TextView) findViewById(R.id.tv_learn_state);
        trainStateText = (TextView) findViewById(R.id.tv_train_state);
        calendarContainer = (FrameLayout) findViewById(R.id.lpdetail_calendar);

        displayManager = new DisplayHelper();
        studyButton = (Button) findViewById(R.id.view_study_btn);
        studyButton.setOnClickListener(this);
        completeLoadingBar = (ProgressBar) findViewById(R.id.pb_complete_loading);

        examContainer = (FrameLayout) findViewById(R.id.fl_exam);
        examLayout = (LinearLayout) findViewById(R.id.ll_exam);
        examStateText = (TextView) findViewById(R.id.tv_exam_state);
        examContainer.setOnClickListener(this);
    }

    @Override
    protected void onSaveData(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("res", trainAndChapter);
        savedInstanceState.putBoolean("mHasDesInfo", hasDesInfo);
        savedInstanceState.putParcelable("intro", courseInfo);
    }

    private void updateUi(CourseChallengeEn pass) {
        // Replies can arrive after the activity is finishing or destroyed, and fragment
        // transactions must not run then.
        if (isFinishing() || destroyed) {
            return;
        }
        updateTitlebar();

        // Both flags come from the pass way and are false while there is no pass way. They decide
        // which sections, labels and fragments appear.
        boolean hasPassConfig = hasPassConfig();
        boolean hasExamConfig = hasExamConfig();

        updateContainers(hasPassConfig, hasExamConfig);
        updateStateViews(hasPassConfig, hasExamConfig);
        updateStudyButton(hasPassConfig, hasExamConfig);

        // Each fragment is created and committed once, then only refreshed on later calls.
        // commitAllowingStateLoss lets a reply that lands after state was saved still commit.
        if (studyFragment == null) {
            studyFragment = CourseStudyFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.lpdetail_gochapter, studyFragment).commitAllowingStateLoss();
        } else {
            studyFragment.updateRewardVisibility();
        }

        // Finished only when a pass way exists and its finish_state is set.
        boolean isFinish = (trainAndChapter != null && trainAndChapter.pass_way != null) && trainAndChapter.pass_way.finish_state;
        if (infoFragment == null) {
            infoFragment = CourseInfoFragment.newInstance(isFinish, pass);
            fragmentManager.beginTransaction().replace(R.id.lpdetail_desc, infoFragment).commitAllowingStateLoss();
        } else {
            infoFragment.setFinishState(isFinish);
            infoFragment.refreshView();
            infoFragment.bindChallenge(pass);
        }

        if (chapterFragment == null) {
            chapterFragment = new CourseChapterFragment();
            fragmentManager.beginTransaction().replace(R.id.fl_chapter_list, chapterFragment).commitAllowingStateLoss();
        } else {
            chapterFragment.refreshChapters();
        }

        if (examFragment == null) {
            examFragment = CourseExamFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.fl_exam, examFragment).commitAllowingStateLoss();
        } else {
            examFragment.refreshExamInfo();
        }

        // The calendar stays hidden unless the training branch below turns it back on. If
        // hasPassConfig is true but there is no pass way, the method returns here and skips the
        // study-tag listener.
        calendarContainer.setVisibility(View.GONE);
        if (hasPassConfig) {
            CourseChallengeEn passWay = trainAndChapter != null ? trainAndChapter.getPass_way() : null;
            if (passWay == null) {
                return;
            }
            // Pass types 1 to 3 share the train fragment, and type 4 puts the memory fragment in
            // the same container. Any other value adds neither.
            switch (passWay.getPass_type()) {
                case 1:
                case 2:
                case 3:
                    if (trainFragment == null) {
                        trainFragment = new CourseTrainFragment();
                        fragmentManager.beginTransaction().replace(R.id.lpdetail_train, trainFragment).commitAllowingStateLoss();
                    } else {
                        trainFragment.refreshAll();
                    }
                    // fixed learning schedule: show the calendar once study is finished
                    if (2 == passWay.getLearning_type() && passWay.hasFinishStudy()) {
                        calendarContainer.setVisibility(View.VISIBLE);
                        if (calendarFragment == null) {
                            calendarFragment = new CalendarFragment();
                            fragmentManager.beginTransaction().replace(R.id.lpdetail_calendar, calendarFragment).commitAllowingStateLoss();
                        } else {
                            calendarFragment.refreshCalendar();
                        }
                    }
                    break;
                case 4:
                    if (memoryFragment == null) {
                        memoryFragment = new CourseMemoryFragment();
                        fragmentManager.beginTransaction().replace(R.id.lpdetail_train, memoryFragment).commitAllowingStateLoss();
                    } else {
                        memoryFragment.refreshContent();
                    }
                    break;
            }
        }

        // The listener is set again on every refresh. A click only reveals the chapter entry and
        // never hides it.
        final View studyTagView = findViewById(R.id.lpdetail_studytag);
        final View chapterView = findViewById(R.id.lpdetail_gochapter);
        studyTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterView.getVisibility() == View.GONE) {
                    chapterView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * When study is finished and a pass is configured, the label depends on learning type and
     * train state. Example: pass type 1, learning type 2, train not finished, read state not 4,
     * today 3 of 3 done: the label is today_finish. The same with 2 of 3 done gives today_fail.
     * For pass type 4 this method leaves the label alone, and setPassState sets it. The two checks
     * at the end run last and override any label set earlier.
     */
    private void updateStudyButton(boolean hasPassConfig, boolean hasExamConfig) {
        CourseChallengeEn pass = trainAndChapter == null ? null : trainAndChapter.pass_way;
        if (pass != null) {
            int passType = pass.getPass_type();
            if (pass.hasFinishStudy() && hasPassConfig) {//学习完成
                int learningType = pass.getLearning_type();
                int readState = pass.getRead_state();
                // The blue background is set first. Only the read state 4 branch switches it to
                // orange.
                studyButton.setBackgroundResource(R.drawable.btn_blue_big);
                if (passType != 4) {
                    if (learningType == 1) {
                        if (pass.hasFinishTrain()) //已完成
                        {
                            studyButton.setText(R.string.challenge_suc);
                        } else {
                            studyButton.setText(R.string.start_train);
                        }
                    } else if (learningType == 2) {
                        if (pass.hasFinishTrain()) {
                            studyButton.setText(R.string.challenge_suc);
                        } else if (readState == 4) {
                            studyButton.setText(R.string.challenge_fail);
                            studyButton.setBackgroundResource(R.drawable.btn_orange_big);
                        } else {
                            int todayPlanNum = trainAndChapter.pass_way.getToday_learn_num();
                            int todayFinishNum = trainAndChapter.pass_way.getToday_finish_num();
                            if (todayFinishNum == todayPlanNum) {
                                studyButton.setText(R.string.today_finish);
                            } else {
                                studyButton.setText(R.string.today_fail);
                            }
                        }
                    }
                }
            } else {
                studyButton.setText(R.string.go_study);
            }
            // is_finished also re-enables a button that setPassState may have disabled.
            if (pass.is_finished) {
                studyButton.setEnabled(true);
                studyButton.setText(R.string.learn_more);
            }
            // This check runs after is_finished, so a pass that has not started is disabled even
            // if it is finished.
            if (pass.valid_status.equals("notStarted")) {
                studyButton.setEnabled(false);
                studyButton.setText(R.string.unstart);
            }
        }
    }

    /**
     * The three badges show progress as finished or locked. With no pass way they keep whatever
     * they showed before.
     */
    private void updateStateViews(boolean hasPassConfig, boolean hasExamConfig) {
        CourseChallengeEn pass = trainAndChapter == null ? null : trainAndChapter.pass_way;
        int trainedStringId = R.string.finish_to_train;
        if (pass != null) {
            if (pass.hasFinishStudy()) {//学习完成
                learnStateText.setVisibility(View.VISIBLE);
                learnStateText.setText(R.string.finish);
                learnStateText.setBackgroundResource(R.drawable.bg_state_finish);
                if (pass.hasFinishTrain()){
                    trainStateText.setVisibility(View.VISIBLE);
                    trainStateText.setText(R.string.finish);
                    trainStateText.setBackgroundResource(R.drawable.bg_state_finish);

                    examStateText.setVisibility(View.INVISIBLE);
                } else {
                    trainStateText.setVisibility(View.INVISIBLE);

                    examStateText.setVisibility(View.VISIBLE);
                    // Without a pass configuration the exam badge shows the same finish_to_train
                    // text used for the train badge.
                    examStateText.setText(hasPassConfig ? R.string.finish_to_exam : trainedStringId);
                    examStateText.setBackgroundResource(R.drawable.bg_state_lock);
                }
            } else {
                learnStateText.setVisibility(View.INVISIBLE);

                trainStateText.setVisibility(View.VISIBLE);
                trainStateText.setText(R.string.finish_to_train);
                trainStateText.setBackgroundResource(R.drawable.bg_state_lock);

                examStateText.setVisibility(View.VISIBLE);
                examStateText.setText(hasPassConfig ? R.string.finish_to_exam : trainedStringId);
                examStateText.setBackgroundResource(R.drawable.bg_state_lock);
            }
        }
    }

    /**
     * Hidden sections lose their "sticky" tag. The scroll view is then told to re-read the tags,
     * so only visible sections stick while scrolling.
     */
    private void updateContainers(boolean hasPassConfig, boolean hasExamConfig) {
        trainLayout.setVisibility(hasPassConfig ? View.VISIBLE : View.GONE);
        trainLayout.setTag(hasPassConfig ? "sticky" : "");
        trainContainer.setVisibility(hasPassConfig ? View.VISIBLE : View.GONE);
        examLayout.setVisibility(hasExamConfig ? View.VISIBLE : View.GONE);
        examLayout.setTag(hasExamConfig ? "sticky" : "");
        examContainer.setVisibility(hasExamConfig ? View.VISIBLE : View.GONE);
        scrollView.notifyStickyAttributeChanged();
    }

    private boolean hasPassConfig() {
        CourseChallengeEn passWay = trainAndChapter != null ? trainAndChapter.pass_way : null;
        return passWay != null ? passWay.hasPassConfig() : false;
    }

    private boolean hasExamConfig() {
        CourseChallengeEn passWay = trainAndChapter != null ? trainAndChapter.pass_way : null;
        return passWay != null ? passWay.hasExamConfig() : false;
    }

    /**
     * time is in seconds. For example, 90 schedules the broadcast 90,000 ms from now. The product
     * is computed in long.
     */
    private void scheduleAlarm(int time) {
        if (time > 0) {
            String tenant = PrefsHelper.getInstance().getGlobalString("SHARE_Tenant");
            Intent intent = new Intent("com.jalvidor.arlm.courseji");
            intent.putExtra("plan_id", courseInfo.plan.getId());
            intent.putExtra("courseId", courseInfo.getCourse_id());
            intent.putExtra("courseName", courseInfo.getCourse_name());
            intent.putExtra("tentant", tenant);
            // The request code is the course id cast to int and the flag is FLAG_UPDATE_CURRENT,
            // so the same course reuses one PendingIntent. cancel followed by set leaves a single
            // pending alarm per course.
            PendingIntent sender = PendingIntent.getBroadcast(this, (int)courseInfo.getCourse_id(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, sender);
        }
    }

    /**
     * The first step of the load chain. Its reply is handled in onCourseInfo.
     */
    private void loadCourseInfo() {
        if (courseInfo != null && courseInfo.plan != null) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.requestCourseInfo(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id());
        }
    }
    /**
     * The third step: it requests the challenge, whose reply is handled in onCourseAssessment. An
     * empty holder is created only when trainAndChapter is null.
     */
    private void loadTrainData(CourseInfoEn mProgram) {
        if (mProgram != null && mProgram.plan != null) {
            if ((trainAndChapter == null || trainAndChapter.pass_way == null)
                    && trainAndChapter == null) {
                trainAndChapter = new CourseTrainAndChapterEn();
            }
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.requestChallenge(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id());
        }
    }
    /**
     * The second step, also used on its own to refresh chapters after study results. Its reply is
     * handled in onCourseChapters. The parameter shadows the field of the same name.
     */
    private void loadCourseChapters(CourseInfoEn courseInfo) {
        if (courseInfo != null && courseInfo.plan != null) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.requestTrainAndChapter(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id());
        }
    }

    /**
     * Only elective courses show title button 2. While the pass state is not 2 the button toggles
     * the plan: quitting asks for confirmation first, while adding is sent at once. The reply
     * returns through onPlanCourse. When the pass state is 2 the button gets mode 0.
     */
    private void updateTitlebar() {
            if (courseInfo != null && courseInfo.is_elective) {
                setTitlebarShowTextOrDrawable(2, 1);
                if (trainAndChapter.pass_way.getPass_state() != 2){
                    setTitlebarText(2,courseInfo.is_arranged ? getString(R.string.quit_arrange) : getString(R.string.add_plan));
                    setTitlebarClickListener(2, new ViewFilter() {
                        @Override
                        public boolean acceptView(View v) {
                            QaManager qaManager = (QaManager) appRuntime.getManager(3);
                            if (courseInfo.plan != null) {
                                if (courseInfo.is_arranged) {
                                    new CommonDialog.Builder(CourseDetailActivity.this).setMessage(getString(R.string.give_up_confirm))
                                            .setPositiveButton(getString(R.string.give_up), new CommonDialog.OnDialogButtonClick() {

                                                @Override
                                                public void onClick(CommonDialog dialog, View v) {
                                                    qaManager.addCourseToPlan(courseInfo.plan.getId(), courseInfo.getCourse_id(), false);
                                                }
                                            }).setNegativeButton(getString(R.string.cancel), null).show();
                                } else {
                                    qaManager.addCourseToPlan(courseInfo.plan.getId(), courseInfo.getCourse_id(), true);
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    setTitlebarShowTextOrDrawable(2, 0);
                }
            }
    }

    @Override
    protected void onDestroy() {
        // Removing the observers stops replies from reaching this instance once it is destroyed.
        appRuntime.removeObserver(courseListener);
        appRuntime.removeObserver(momentListener);
        appRuntime.removeObserver(practiceListener);
        super.onDestroy();
    }

    @Override
    public CourseInfoEn getCourseInfo() {
        return courseInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The remaining time, in seconds, becomes a broadcast alarm for this course. Zero or less
     * schedules nothing.
     */
    @Override
    public void setRemainingTime(int remaining) {
        scheduleAlarm(remaining);
    }

    /**
     * Opens the memory detail only once study is finished. Otherwise the click does nothing.
     */
    public void openMemoryDetail() {
        CourseChallengeEn pass = trainAndChapter == null ? null : trainAndChapter.pass_way;
        if (pass != null && pass.hasFinishStudy()) {
            CourseMemoryDetailActivity.start(this, courseInfo, trainAndChapter);
        }
    }

    /**
     * Reloads the chapter data, and through it the challenge and the UI.
     */
    @Override
    public void onTimeUp() {
        loadCourseChapters(courseInfo);
    }

    @Override
    public CourseTrainAndChapterEn getCourseData2() {
        return trainAndChapter;
    }

    /**
     * The reward display is also where onBackPressed and the share result are routed.
     */
    private void showReward(CourseStudyEn study) {
        displayManager.show(this, study);
    }

    @Override
    public CourseTrainAndChapterEn getCourseData() {
        return trainAndChapter;
    }

    /**
     * Pass mode means study is finished. With no pass way it is false.
     */
    @Override
    public boolean isInPassMode() {
        CourseChallengeEn passWay = trainAndChapter == null ? null : trainAndChapter.pass_way;
        return passWay == null ? false : passWay.hasFinishStudy();
    }

    /**
     * Called for memory passes. interval is formatted with CourseMemoryFragment.formatDuration.
     * Only state 0 disables the button, and any value outside 0 to 4 leaves it unchanged.
     */
    @Override
    public void setPassState(int interval, int passState) {
        switch (passState) {
            case 0:// 未开始
                studyButton.setText(getString(R.string.next_challenge_time)
                        + CourseMemoryFragment.formatDuration(interval));
                studyButton.setBackgroundResource(R.drawable.btn_memory_fail);
                studyButton.setEnabled(false);
                break;
            case 1:// 开始时间到
                studyButton.setEnabled(true);
                studyButton.setBackgroundResource(R.drawable.btn_blue_big);
                studyButton.setText(String.format(getString(R.string.memory_challenge_start), CourseMemoryFragment.formatDuration(interval)));
                break;
            case 2:// 挑战失败
                studyButton.setText(getString(R.string.memory_challenge_fail));
                studyButton.setBackgroundResource(R.drawable.btn_orange_big);
                studyButton.setEnabled(true);
                break;
            case 3:// 训练中
                studyButton.setText(getString(R.string.start_train));
                studyButton.setEnabled(true);
                studyButton.setBackgroundResource(R.drawable.btn_blue_big);
                break;
            case 4:// 挑战成功
                studyButton.setText(getString(R.string.memory_challenge_suc));
                studyButton.setEnabled(true);
                studyButton.setBackgroundResource(R.drawable.btn_blue_big);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public CourseTrainAndChapterEn getTrainAndChapter() {
        return trainAndChapter;
    }

    @Override
    public void onChapterSelected(CourseChapterNodeEn nodeEn) {
        BrowserHomeActivity.start(this, courseInfo, trainAndChapter, nodeEn);
    }

    @Override
    public void onClick(View v) {
        // Once study is finished and a pass is configured, the button opens the memory detail for
        // pass type 4 and the pass way for every other type. Before that, it opens the browser at
        // the node after the current play node.
        if (v == studyButton) {
            if (trainAndChapter != null && trainAndChapter.pass_way != null && trainAndChapter.pass_way.hasFinishStudy()
                    && trainAndChapter.pass_way.hasPassConfig()) {
                if (trainAndChapter.pass_way.getPass_type() != 4) {
                    openPassWay();
                } else {
                    openMemoryDetail();
                }
            } else if (trainAndChapter != null) {
                CourseChapterNodeEn playNote = trainAndChapter.getPlayNote();
                BrowserHomeActivity.start(this, courseInfo, trainAndChapter, trainAndChapter.getNextReadNode(playNote));
            }
        } else if (v == examContainer) {
            CourseChallengeEn passWay = trainAndChapter == null ? null : trainAndChapter.pass_way;

            // A completed_in_plan plan takes priority over the course's own plan id for the exam.
            // The plan name still comes from the course's plan.
            long planId = courseInfo.plan.getId();
            if (courseInfo.completed_in_plan != null) {
                planId = courseInfo.completed_in_plan.getId();
            }

            if (passWay != null) {
                // The quiz opens only after training is finished. With no pass way the click does
                // nothing.
                if (passWay.hasFinishTrain() && passWay.getQuiz() != null) {
                    ExamDetailActivity.start(self,String.valueOf(passWay.getQuiz().id),
                            passWay.getQuiz().name,Long.toString(courseInfo.getSolution_id()),planId,courseInfo.plan.getName());
                } else {
                    ToastUtil.showToast(self, R.string.please_finish_course);
                }
            }
        }
    }

    /**
     * Types 3 and 2 open the scene list and the practice page, and both need finished study. Every
     * other type opens the browser at the node after the one returned by getNextReadNode(null).
     */
    private void openPassWay() {
        CourseChallengeEn pass = trainAndChapter == null ? null : trainAndChapter.pass_way;
        if (courseInfo == null || trainAndChapter == null || pass == null) {
            return;
        }
        int passType = pass.getPass_type();
        if (passType == 3) {
            if (pass.hasFinishStudy()) {
                CourseSceneListActivity.start(this,trainAndChapter.pass_way, courseInfo, trainAndChapter);
            } else {
                ToastUtil.showToast(this, getString(R.string.please_complete_study_course));
            }
        } else if (passType == 2) {
            if (pass.hasFinishStudy()) {
                CoursePracticeWebActivity.launch(this, courseInfo, trainAndChapter);
            } else {
                ToastUtil.showToast(this, getString(R.string.please_complete_study_course));
            }
        } else {
            CourseChapterNodeEn currentNote = trainAndChapter.getNextReadNode(null);
            BrowserHomeActivity.start(this, courseInfo, trainAndChapter, trainAndChapter.getNextReadNode(currentNote));
        }
    }

    /**
     * All three ids must match, for example plan 5, solution 0 and course 12 when launched through
     * launchCourse. A missing plan always fails the match.
     */
    private boolean isCurrentCourse(long planId, long solutionId, long courseId) {
        return courseInfo != null && courseInfo.plan != null && courseInfo.plan.getId() == planId
                && courseInfo.getCourse_id() == courseId && courseInfo.getSolution_id() == solutionId;
    }

    /**
     * Matches replies that carry no solution id, such as plan toggles, likes and memory results.
     */
    private boolean isCurrentPlanCourse(long planId, long courseId) {
        return courseInfo != null && courseInfo.plan != null && courseInfo.plan.getId() == planId
                && courseInfo.getCourse_id() == courseId;
    }

    @Override
    public CourseInfoEn getPlanInfo() {
        return courseInfo;
    }

    @Override
    public CourseTrainAndChapterEn getTrainData() {
        return trainAndChapter;
    }

    /**
     * The calendar has no month paging here, so month loads are ignored and the month buttons are
     * hidden.
     */
    @Override
    public void loadMonthData(int year, int month) {
    }

    @Override
    public boolean shouldShowMonthButtons() {
        return false;
    }

    /**
     * Both date lists are parsed from the pass way's date strings with DateUtil on every call.
     */
    @Override
    public List<CustomDate> getFinishLearnDates() {
        return DateUtil.parseStringToCustomDate(trainAndChapter.pass_way.getFinish_learn_date());
    }

    @Override
    public List<CustomDate> getFailLearnDates() {
        return DateUtil.parseStringToCustomDate(trainAndChapter.pass_way.getFail_learn_date());
    }

    @Override
    public void onBackPressed() {
        // A course flagged for a completion update goes straight to the default back handling,
        // even while the reward display is showing. Otherwise back first closes the reward
        // display.
        if (courseInfo != null && courseInfo.need_update_complete_status) {
            super.onBackPressed();
        } else if (displayManager != null && displayManager.isShowing()) {
            displayManager.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
