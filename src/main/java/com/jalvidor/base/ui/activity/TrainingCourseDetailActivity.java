/*
 * Loads one training class by id and lays it out in four section fragments that read it back
 * through getCourse. loadCourse asks QaManager for the detail. The listener keeps only answers for
 * this class id, stores the course and calls showCourse, which attaches the sections the first
 * time and asks them to refresh afterwards. Signing in, applying, withdrawing and evaluating all
 * end in another load with refresh set, so the sections and the apply button follow the server's
 * state.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.TrainingApplyEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.entity.TrainingSignEn;
import com.jalvidor.base.ui.fragment.TrainingCourseBaseFragment;
import com.jalvidor.base.ui.fragment.TrainingCourseContactFragment;
import com.jalvidor.base.ui.fragment.TrainingCourseIntroduceFragment;
import com.jalvidor.base.ui.fragment.TrainingCourseNodeFragment;
import com.jalvidor.base.ui.fragment.TrainingCourseStaffFragment;
import com.jalvidor.lib.util.ToastUtil;

/**
 * A training class: introduction, schedule (with sign-in), staff counts and contact, one below
 * the other, and for an elective class the application button. The sections read the course from
 * this screen, which reloads it after a sign-in or an application.
 */
public class TrainingCourseDetailActivity extends TitlebarActivity implements TrainingCourseBaseFragment.CourseDelegate {

    private String courseId;
    /**
     * Null until the first successful answer; while it is null, a failed load shows the retry view
     * instead of keeping old content.
     */
    private TrainingCourseEn course;
    private EmptyEmbeddedContainer emptyContainer;
    private Button applyButton;
    private TrainingCourseIntroduceFragment introduceFragment;
    private TrainingCourseNodeFragment nodeFragment;
    private TrainingCourseStaffFragment staffFragment;
    private TrainingCourseContactFragment contactFragment;

    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TrainingCourseDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        courseId = intent.getStringExtra("id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sections are rebuilt from a fresh answer, not restored; the id is read from the
        // intent again.
        super.onCreate(null);
        setContentView(R.layout.activity_training_course_detail);
        setTitle(R.string.training_course_detail);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadCourse(false);
            }
        });
        applyButton = (Button) findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                QaManager manager = (QaManager) appRuntime.getManager(3);
                // The button's action follows apply_status as its text does: under review it
                // withdraws, otherwise it applies; onApplyChanged dismisses the progress.
                if (course.apply_status == TrainingCourseEn.STATUS_APPLY_AUDIT) {
                    manager.cancelTrainingApply(courseId);
                } else {
                    manager.applyTrainingClass(courseId);
                }
            }
        });
        appRuntime.addObserver(listener);
        loadCourse(false);
    }

    private void loadCourse(boolean refresh) {
        // The loading view appears only before any course is on screen; a refresh leaves the
        // current sections visible while the new answer comes.
        if (course == null) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        ((QaManager) appRuntime.getManager(3)).requestTrainingClassDetail(courseId, refresh);
    }

    @Override
    public TrainingCourseEn getCourse() {
        return course;
    }

    /**
     * Lets a section drive this screen's progress indicator.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    @Override
    public void refreshCourse() {
        loadCourse(true);
    }

    private void showCourse() {
        // introduceFragment stands for all four: they are created together in one transaction, so
        // one null check tells whether the sections exist yet.
        if (introduceFragment == null) {
            introduceFragment = new TrainingCourseIntroduceFragment();
            nodeFragment = new TrainingCourseNodeFragment();
            staffFragment = new TrainingCourseStaffFragment();
            contactFragment = new TrainingCourseContactFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_introduce, introduceFragment)
                    .replace(R.id.layout_node, nodeFragment)
                    .replace(R.id.layout_staff, staffFragment)
                    .replace(R.id.layout_contact, contactFragment)
                    .commitAllowingStateLoss();
        } else {
            // Later answers reuse the attached sections; each re-reads the course through
            // getCourse.
            introduceFragment.refreshData();
            nodeFragment.refreshList();
            staffFragment.refreshData();
            contactFragment.refresh();
        }
        // Only an elective class is applied for: while the application can still be sent, or
        // withdrawn while it waits for approval.
        if (course.plan_type == TrainingCourseEn.TYPE_ELECTIVE && course.apply_status == TrainingCourseEn.STATUS_APPLY_AUDIT) {
            // Under review the withdraw button shows whatever isCanApply says; e.g. a turned-down
            // application (STATUS_APPLY_NOT_PASS) gets the apply button back only while isCanApply
            // is true.
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setText(R.string.training_cancel_apply);
        } else if (course.plan_type == TrainingCourseEn.TYPE_ELECTIVE && course.isCanApply()
                && (course.apply_status == TrainingCourseEn.STATUS_APPLY_NOT_REGISTER || course.apply_status == TrainingCourseEn.STATUS_APPLY_NOT_PASS)) {
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setText(R.string.training_apply);
        } else {
            applyButton.setVisibility(View.GONE);
        }
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onTrainingClassDetail(boolean isOnline, TrainingCourseEn detail, boolean refresh, String classId) {
            // Detail answers for other classes are ignored, so a load made elsewhere does not
            // replace this course.
            if (!courseId.equals(classId)) {
                return;
            }
            if (isOnline && detail != null) {
                course = detail;
                setTitle(detail.name);
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                showCourse();
            } else if (course == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onTrainingSigned(boolean isOnline, TrainingSignEn signEn, String courseId, String signId) {
            // Sign-in answers are passed on to the schedule section once it has been created.
            if (nodeFragment != null) {
                nodeFragment.onSignResponse(isOnline, signEn, courseId, signId);
            }
        }

        @Override
        public void onEvaluationAdded(boolean isOnline, EvaluationEn evaluationEn, String[] commitItems, long targetId, String targetType) {
            // An evaluation of the class or of one of its courses changes what the sections show.
            if (isOnline && course != null) {
                refreshCourse();
            }
        }

        @Override
        public void onTrainingApplied(boolean isOnline, TrainingApplyEn detail, String classId) {
            onApplyChanged(isOnline, classId, R.string.training_apply_success);
        }

        @Override
        public void onTrainingCancelApply(boolean isOnline, String classId) {
            onApplyChanged(isOnline, classId, R.string.training_cancel_apply_success);
        }
    };

    /**
     * Shared by apply and withdraw: only answers for this class close the progress, and only one
     * that got through shows the message and reloads the course, which updates the button.
     */
    private void onApplyChanged(boolean isOnline, String classId, int message) {
        if (courseId.equals(classId)) {
            dismissProgress();
            if (isOnline) {
                ToastUtil.showToast(this, message);
                refreshCourse();
            }
        }
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}
