/*
 * Turns each finished request, reported as an action string and a loosely typed payload, into a
 * call on a named, typed callback. onResponse compares the action against literal templates in one
 * long else-if chain, unpacks the payload for the matching branch and calls at most one hook.
 * Every hook here has an empty body, so a subclass overrides only those it needs. Payloads come in
 * three shapes: ApiResponse wrappers cast straight through, bare lists checked with instanceof,
 * and positional Object arrays whose slot order each branch fixes. Branches differ on a malformed
 * payload: some fall back to defaults, while others let a ClassCastException or
 * NullPointerException escape.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.common.entity.ClassificationNameEn;
import com.jalvidor.base.common.entity.CourseSchemaEn;
import com.jalvidor.base.common.entity.CoursePracticeEn;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.entity.HotKeyword;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.common.entity.MyCollectionEn;
import com.jalvidor.base.common.entity.NavigationClassEn;
import com.jalvidor.base.common.entity.NoticeCountEn;
import com.jalvidor.base.common.entity.Staff;
import com.jalvidor.base.common.entity.StudyRouteDetailEn;
import com.jalvidor.base.common.entity.StudyRoutePhaseEn;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.TopicGroupStatisticsEn;
import com.jalvidor.base.common.entity.FilterResult;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.common.entity.TenantInfoEn;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.common.entity.TopicGroupEn;
import com.jalvidor.base.common.entity.TopicGroupDetailEn;
import com.jalvidor.base.common.entity.TopicLikeUserEn;
import com.jalvidor.base.common.entity.TenantRegisterEn;
import com.jalvidor.base.common.entity.KnowledgeClassEn;
import com.jalvidor.base.common.entity.KnowledgeDetailEn;
import com.jalvidor.base.common.entity.StudyRouteEn;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.course.entity.CourseEvaluateEn;
import com.jalvidor.base.ui.course.entity.CourseEvaluateTemplateEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.course.entity.CourseSceneEn;
import com.jalvidor.base.ui.course.entity.ExerciseDataEn;
import com.jalvidor.base.ui.entity.CourseHistoryEn;
import com.jalvidor.base.ui.entity.ExamDetailEn;
import com.jalvidor.base.ui.entity.MagazineEn;
import com.jalvidor.base.ui.entity.MagazineReadEn;
import com.jalvidor.base.ui.entity.MyExamEn;
import com.jalvidor.base.ui.entity.SolutionDetailEn;
import com.jalvidor.base.ui.entity.StudentEn;
import com.jalvidor.base.ui.entity.TaskDetailEn;
import com.jalvidor.base.ui.entity.TaskEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.base.ui.entity.TrainingApplyEn;
import com.jalvidor.base.ui.entity.TrainingSignEn;
import com.jalvidor.base.ui.entity.PageInfo;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.LiveBannerEn;
import com.jalvidor.base.ui.entity.LiveDetailEn;
import com.jalvidor.base.ui.entity.LiveItem;
import com.jalvidor.base.ui.entity.LearnedCourseEn;
import com.jalvidor.base.ui.entity.OptionalCourseEn;
import com.jalvidor.base.ui.entity.ClassificationEn;
import com.jalvidor.base.ui.entity.ExamRecordEn;
import com.jalvidor.base.ui.home.entity.HomeTaskEn;
import com.jalvidor.base.ui.lg.entity.CommentEn;
import com.jalvidor.base.ui.lg.entity.CommentDraftEn;
import com.jalvidor.base.ui.lg.entity.PersonalMessageEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.base.ui.lg.entity.LGInviteeEn;
import com.jalvidor.base.ui.lg.entity.LGLastestSujectEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionAddEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionFollowEn;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;
import com.jalvidor.lib.core.BusinessObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The class declares no fields, so it keeps no state between responses, and each hook gets only
 * what the current call carries. It is concrete rather than abstract, so an instance used without
 * overrides accepts every response and does nothing with it.
 */
public class ResponseDispatcher implements BusinessObserver {

    /**
     * A new array is built on every call, so a caller that changes the returned array does not
     * affect what later calls return.
     */
    @Override
    public int[] deliveryByManager() {
        return new int[]{
                3
        };
    }

    /**
     * Each test is written as literal.equals(urlAction), so a null action matches no branch and
     * produces no callback, and neither does an unlisted action string. Placeholders such as
     * {planID} are plain text in the templates, so the caller must report the template itself
     * rather than a URL with the ids filled in. Only the first matching branch runs. hasInternet
     * goes to the hook unchanged, sometimes under the parameter name isOnline.
     */
    @Override
    public void onResponse(boolean hasInternet, String urlAction, Object data) {
        // A payload that is not an ArrayList, null included, reaches the hook as a null list
        // rather than being skipped.
        if ("studyArrange/index/list".equals(urlAction)) {
            /* 学习安排首页列表 */
            ArrayList<HomeTaskEn> list = null;
            if (data instanceof ArrayList) {
                // The cast checks only that data is an ArrayList and not its elements, so an
                // element of another type fails only when the hook reads it.
                list = (ArrayList<HomeTaskEn>) data;
            }
            onStudyArrangeIndex(hasInternet, list);
        } else if ("studyArrange/more/list".equals(urlAction)) {
            /* 学习安排列表 */
            ArrayList<HomeTaskEn> list = null;
            // The expected payload is {PageInfo, ArrayList}. Each slot is checked on its own, so a
            // wrong type in one slot still lets the other through, and an array of any other
            // length leaves both null.
            PageInfo pageInfo = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    if (objects[0] instanceof PageInfo) {
                        pageInfo = (PageInfo) objects[0];
                    }
                    if (objects[1] instanceof ArrayList) {
                        list = (ArrayList<HomeTaskEn>) objects[1];
                    }
                }
            }
            // The hook is called in every case for this action, possibly with both arguments null.
            onStudyArrangeMore(hasInternet, list, pageInfo);
        } else if ("myTask/getUnFinishedTaskCount".equals(urlAction)) {
            /* 我的未完成任务数量 */
            onUnfinishedTaskCount(hasInternet, (Integer) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}".equals(urlAction)) {
            /* 课程详情 */
            onCourseInfo(hasInternet,(ApiResponse<CourseInfoEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter".equals(urlAction)) {
            /* 课程章节列表 */
            onCourseChapters(hasInternet, (ApiResponse<CourseTrainAndChapterEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment".equals(urlAction)) {
            /* 课程考核 */
            onCourseAssessment(hasInternet, (ApiResponse<CourseChallengeEn>) data);
        } else if ("myTask/getUnFinishedTaskCount".equals(urlAction)) {
            /* 我的未完成任务数量 */
            onUnfinishedTaskCount(hasInternet, (Integer) data);
        } else if ("plan/{planID}/solution/{solutionID}/quiz/{quizID}".equals(urlAction)) {
            /* 考试详情 */
            onQuizDetail(hasInternet, (ApiResponse<ExamDetailEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/quiz/{quizID}/exercise/optimum".equals(urlAction)) {
            /* 考试最优练习 */
            onQuizOptimum(hasInternet, (ApiResponse) data);
        } else if ("plan/{planID}/solution/{solutionID}/quiz/{quizID}/rank".equals(urlAction)) {
            /* 考试排名 */
            onQuizRank(hasInternet, (ApiResponse<ExamRankEn>) data);
        } else if ("plan/{planID}/exam/{examID}".equals(urlAction)) {
            /* 新考试详情 */
            String planId = "";
            // Both ids start as "" so that a payload of the wrong shape still reaches
            // onExamDetail.
            String examId = "";
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    // These casts throw ClassCastException for a slot that is not a String, and a
                    // null slot reaches the hook as null rather than "".
                    planId = (String) objects[0];
                    examId = (String) objects[1];
                }
            }
            // planId and examId are passed in that order, into the onExamDetail parameters of
            // the same names.
            onExamDetail(hasInternet, planId, examId);
        } else if ("plan/{planID}/solution/{solutionID}/{taskType}/{taskId}/invalid/confirm".equals(urlAction)
                || "plan/{planID}/solution/{solutionID}/invalid/confirm".equals(urlAction)
                || "plan/{planID}/invalid/confirm".equals(urlAction)) {
            /* 任务、学习方案或者学习计划确认失效 */
        } else if ("plan/{planID}/solution/{solutionID}/quiz/{quizID}/quit".equals(urlAction)) {
            /* 退出考试 */
            onQuizQuit(hasInternet, (ApiResponse) data);
        } else if ("plan/{planID}/solution/{solutionID}/quiz/{quizID}/record".equals(urlAction)) {
            /* 考试记录 */
            onQuizRecord(hasInternet, (ApiResponse<ExamRecordEn>) data);
        } else if ("optional-course/recommendation".equals(urlAction)) {
			/* 课程推荐 */
            ArrayList<OptionalCourseEn> list = null;
            // Any non-ArrayList payload, null included, gives the hook a null list.
            if (data instanceof ArrayList) {
                list = (ArrayList<OptionalCourseEn>) data;
            }
            onOptionalCourseRecommendation(hasInternet, list);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/complete".equals(urlAction)) {
            /* 课程完成 */
            onCourseComplete(hasInternet, (ApiResponse<CourseCompleteEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter-node/{nodeID}".equals(urlAction)) {
            /* 已读课程章节节点 */
            onChapterNode(hasInternet, (ApiResponse<ChapterReadEn>) data);
        } else if ("plan/{planID}/course/{courseID}".equals(urlAction)) {
            /* 获取培训计划课程剩余学习时长 */
            long planId = 0;
            long courseId = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    // Both slots must be Long. For example, {Long 120, Long 600} gives planId 120
                    // and courseId 600.
                    planId = (long) objects[0];
                    // A slot that holds an Integer instead of a Long throws ClassCastException out
                    // of onResponse, and a null slot throws NullPointerException when it is
                    // unboxed. In both cases the hook is not called.
                    courseId = (long) objects[1];
                }
                // The callback sits inside the array check. A payload that is not an Object[]
                // produces no callback at all. An array of the wrong length still calls back, with
                // both ids left at 0.
                onPlanCourse(hasInternet, planId, courseId);
            }
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/node/{nodeID}".equals(urlAction)) {
            /* 根据课程id和节点id获取课程节点 */
            onCourseNode(hasInternet, (ApiResponse<ExerciseDataEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/scene".equals(urlAction)) {
            /* 获取练习场景 */
            onCourseScene(hasInternet, (ApiResponse<List<CourseSceneEn>>) data);
        } else if ("ACT_POST_COURSE_SCENE".equals(urlAction)) {
            /* 提交课程练习场景答案 */
            onPostCourseScene(hasInternet, (ApiResponse<CourseSceneResultEn>) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/practice".equals(urlAction)) {
            /* 获取课程练习 */
            onCoursePractice(hasInternet, (ApiResponse<CoursePracticeEn>) data);
        } else if ("plan/{planID}/course/{courseID}/schema".equals(urlAction)) {
            /* 获取课程的学习脑图 */
            CourseSchemaEn courseSchemaEn = null;
            // The expected payload is {CourseSchemaEn, Long coursePlanId, Long courseId}. For
            // example, {schema, 7L, 42L} gives the hook that schema, coursePlanId 7 and courseId
            // 42.
            long coursePlanId = 0;
            long courseId = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    // Only slot 0 is type-checked. A schema slot of another type becomes null,
                    // while the two id casts still run and must find Long values.
                    if (objects[0] instanceof CourseSchemaEn) {
                        courseSchemaEn = (CourseSchemaEn) objects[0];
                    }
                    coursePlanId = (long) objects[1];
                    courseId = (long) objects[2];
                }
                // As with plan/course, the hook is called only inside the array check. A non-array
                // payload gives no callback, and an array of the wrong length calls back with a
                // null schema and both ids 0.
                onCourseSchema(hasInternet, courseSchemaEn, coursePlanId, courseId);
            }
        } else if ("ACT_PUT_COURSE_MEMORY_SCHEMA".equals(urlAction)) {
            /* 提交课程记忆脑图 */
            ChapterReadEn chapterReadEn = null;
            // The layout matches the schema branch but holds a ChapterReadEn in slot 0:
            // {ChapterReadEn, Long planId, Long courseId}.
            long planId = 0L;
            long courseId = 0L;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    if (objects[0] instanceof ChapterReadEn) {
                        chapterReadEn = (ChapterReadEn) objects[0];
                    }
                    planId = (long) objects[1];
                    courseId = (long) objects[2];
                }
                // The hook fires only for an Object[] payload, and a wrong-length array delivers
                // null and two zeros.
                onCourseMemorySchema(hasInternet, chapterReadEn, planId, courseId);
            }
        } else if ("myTask/list".equals(urlAction)) {
            /* 我的任务列表 */
            ArrayList<TaskEn> list = null;
            // Non-ArrayList payloads give the hook a null list.
            if (data instanceof ArrayList) {
                list = (ArrayList<TaskEn>) data;
            }
            onMyTaskList(hasInternet, list);
        } else if ("myTask/detail".equals(urlAction)) {
            /* 我的任务详情 */
            Object taskDetail = null;
            // These defaults of "" and false are what the hook sees for any payload outside a
            // three-element array.
            String planId = "";
            boolean isLearning = false;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    // The order is {String planId, detail, Boolean isLearning}. The detail is
                    // forwarded as a plain Object whatever its runtime type.
                    planId = (String) objects[0];
                    taskDetail = objects[1];
                    if (taskDetail instanceof TaskDetailEn) {
                        TaskDetailEn detailEn = (TaskDetailEn) taskDetail;
                    }
                    // Slot 2 must be a Boolean. The cast from Object to boolean unboxes, so a null
                    // slot throws NullPointerException and another type throws ClassCastException.
                    isLearning = (boolean) objects[2];
                }
            }
            // Outside a three-element array, the callback gets a null detail, an empty plan id
            // and false.
            onMyTaskDetail(hasInternet, taskDetail, planId, isLearning);
        } else if ("my/favor/list".equals(urlAction)) {
            /* 获取收藏列表 */
            ArrayList<MyCollectionEn> list = null;
            // page stays 0 and the list stays null when the payload is not an Object array.
            int page = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                // There is no length check, so the array needs at least one slot, and two when
                // hasInternet is true. Slot 0 must be an Integer.
                page = (int) objects[0];
                // The list is read only when hasInternet is true, so an offline response reaches
                // the hook with a null list even if slot 1 holds data. For example, {2, list}
                // gives page 2 and that list online, but page 2 and null offline.
                if (hasInternet) {
                    // Slot 1 is not type-checked, so anything other than an ArrayList or null
                    // throws ClassCastException.
                    list = (ArrayList<MyCollectionEn>) objects[1];
                }
            }
            onMyFavorList(hasInternet, page,list);
        } else if ("plan/{planID}/course/{courseID}/like".equals(urlAction)) {
            /* 课程点赞 */
            onCourseLike(hasInternet, (ApiResponse) data);
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/favor".equals(urlAction)) {
            /* 收藏课程 */
            onCourseFavor(hasInternet, (ApiResponse) data);
        } else if ("quizs/my".equals(urlAction)) {
            /* 获取我的考试成绩列表 */
            if (data instanceof Object[]) {
                // The expected payload is {Integer page, Integer type, ArrayList exams}. For
                // example, {3, 1, list} gives page 3, type 1 and that list.
                Object[] objects = (Object[]) data;
                // page and type are read before any length check, so the array needs at least two
                // Integer slots, and a shorter array throws ArrayIndexOutOfBoundsException.
                int page = (int) objects[0];
                int type = (int) objects[1];
                ArrayList exams = null;
                // exams stays null unless the array has exactly three slots and the last one is an
                // ArrayList. A two-slot array still calls back with page and type.
                if (objects.length == 3 && objects[2] instanceof ArrayList) {
                    exams = (ArrayList) objects[2];
                }
                // The raw ArrayList goes to a parameter typed ArrayList<MyExamEn> without any
                // element check.
                onQuizzesMy(hasInternet, page, type, exams);
            }
        } else if ("plan/course/learned".equals(urlAction)) {
            /* 我学完的课程 */
            if (data instanceof Object[]) {
                // Nothing is called when the payload is not an Object array.
                Object[] objects = (Object[]) data;
                // Slot 0 must exist and be an Integer whatever the array length.
                int page = (int) objects[0];
                ArrayList<LearnedCourseEn> courses = null;
                if (objects.length == 2) {
                    // Slot 1 is not checked with instanceof, so it must be an ArrayList or null,
                    // or the cast throws.
                    courses = (ArrayList<LearnedCourseEn>) objects[1];
                }
                onLearnedCourses(hasInternet, page, courses);
            }
        } else if ("viewhistory/list".equals(urlAction)) {
            /* 查看浏览历史 */
            if (data instanceof Object[]) {
                // The shape matches the learned-courses branch, {Integer page, ArrayList}, and
                // again no hook runs for a non-array payload.
                Object[] objects = (Object[]) data;
                int page = (int) objects[0];
                ArrayList<CourseHistoryEn> list = null;
                // Unlike the learned-courses branch, slot 1 is checked here, so a wrong type
                // yields a null list instead of an exception.
                if (objects.length == 2 && objects[1] instanceof ArrayList) {
                    list = (ArrayList<CourseHistoryEn>) objects[1];
                }
                onViewHistory(hasInternet, page, list);
            }
        } else if ("plan/{planID}/solution/{solutionID}/course/{courseID}/download".equals(urlAction)) {
            /* 下载课程 */
            onCourseDownload(hasInternet, (ApiResponse<String>) data);
         } else if ("optional-course/search-hottest-by-classification".equals(urlAction)) {
            /* 按分类查询课程 */
            String typeCode = "";
            // typeCode defaults to "" and the list to null, and both defaults reach the hook
            // whenever the payload is not a two-element array.
            List<OptionalCourseEn> list = null;
            if (data instanceof Object[]) {
                Object[] o = (Object[]) data;
                if (o.length == 2) {
                    // Slot 0 is the classification type code. It reaches the callback as
                    // typeCode, and stays "" when it is not a String.
                    Object typeCode0 = o[0];
                    Object list0 = o[1];
                    if (typeCode0 instanceof String) {
                        typeCode = (String) typeCode0;
                    }
                    // Any List implementation is accepted here, not only ArrayList, because the
                    // hook takes a List.
                    if (list0 instanceof List) {
                        list = (List<OptionalCourseEn>) list0;
                    }
                }
            }
            onHottestByClassification(hasInternet, typeCode, list);
        } else if ("optional-course/search-newest-by-classification".equals(urlAction)) {
            /* 按分类查询课程 */
            String typeCode = "";
            List<OptionalCourseEn> list = null;
            if (data instanceof Object[]) {
                Object[] o = (Object[]) data;
                if (o.length == 2) {
                    // The layout matches the hottest branch: {String typeCode, List}. Either slot
                    // may be the wrong type without throwing.
                    Object typeCode0 = o[0];
                    Object list0 = o[1];
                    if (typeCode0 instanceof String) {
                        typeCode = (String) typeCode0;
                    }
                    if (list0 instanceof List) {
                        list = (List<OptionalCourseEn>) list0;
                    }
                }
            }
            // The only difference from the hottest branch is which hook receives the result.
            onNewestByClassification(hasInternet, typeCode, list);
        } else if ("viewhistory/delete".equals(urlAction)) {
            /* 删除浏览历史 */
            onViewHistoryDeleted(hasInternet);
        } else if ("optional-course/list".equals(urlAction)) {
            /* 获取所有课程 */
            List<OptionalCourseEn> list = null;
            // Any List is accepted here, unlike the recommendation branch, which requires an
            // ArrayList.
            if (data instanceof List) {
                list = (List<OptionalCourseEn>) data;
            }
            onOptionalCourseList(hasInternet, list);
        } else if ("optional-course/newest".equals(urlAction)) {
            /* 最新课程 */
            List<OptionalCourseEn> list = null;
            // Same rule as optional-course/list: any List passes, and anything else becomes null.
            if (data instanceof List) {
                list = (List<OptionalCourseEn>) data;
            }
            onOptionalCourseNewest(hasInternet, list);
        } else if ("question/delete".equals(urlAction)) {
            /* 删除问题 */
            long questionId = 0L;
            // Only a Long is accepted. An Integer payload fails the instanceof test and silently
            // becomes 0, so Integer 5 reaches the hook as id 0.
            if (data instanceof Long) {
                questionId = (long) data;
            }
            onQuestionDeleted(hasInternet, questionId);
        } else if ("question/report".equals(urlAction)) {
            /* 举报问题 */
            long questionId = 0L;
            // Same rule as question/delete: only a Long payload gives a non-zero id.
            if (data instanceof Long) {
                questionId = (long) data;
            }
            onQuestionReported(hasInternet, questionId);
        } else if ("qa/answer/like/delete".equals(urlAction)) {
            /* 取消问题答案点赞 */
            long answerId = 0L;
            // The payload must be a primitive long[] of the form {answerId, liked}. A Long[] or
            // Object[] fails the test and both values stay 0. For example, {88, 3} gives answerId
            // 88 and liked 3, which the hook receives as count.
            long liked = 0L;
            if (data instanceof long[]) {
                // An array shorter than two entries throws ArrayIndexOutOfBoundsException here.
                long[] p = (long[]) data;
                answerId = p[0];
                liked = p[1];
            }
            onAnswerLikeDeleted(hasInternet, answerId, liked);
        } else if ("qa/answer/like/add".equals(urlAction)) {
            /* 给问题答案点赞 */
            long answerId1 = 0L;
            // This uses the same long[] layout as the unlike branch, {answerId, liked}, and falls
            // back to zeros for any other payload.
            long liked1 = 0L;
            if (data instanceof long[]) {
                long[] p = (long[]) data;
                answerId1 = p[0];
                liked1 = p[1];
            }
            onAnswerLikeAdded(hasInternet, answerId1, liked1);
        } else if ("qa/search/top".equals(urlAction)) {
            /* 答疑搜索热门问题搜索关键词 */
            ArrayList<String> list = null;
            // Non-ArrayList payloads give a null keyword list.
            if (data instanceof ArrayList) {
                list = (ArrayList<String>) data;
            }
            onQaSearchTop(hasInternet, list);
        } else if ("question/addInvitee".equals(urlAction)) {
            /* 添加邀请 */
            onInviteeAdded(hasInternet, (Integer) data);
        } else if ("question/appendQuestion".equals(urlAction)) {
            /* 追加提问 */
            long lastId = 0L;
            // The expected payload is {Long lastId, LGQuestionAddEn, ActionResult}. There is no
            // length check, so the array must have three slots.
            LGQuestionAddEn questionAddEn = null;
            ActionResult actionResult = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                // Slot 0 must be a Long. The other two slots are type-checked and fall back to
                // null.
                lastId = (long) objects[0];
                if (objects[1] instanceof LGQuestionAddEn) {
                    questionAddEn = (LGQuestionAddEn) objects[1];
                }
                if (objects[2] instanceof ActionResult) {
                    actionResult = (ActionResult) objects[2];
                }
            }
            onQuestionAppended(hasInternet, lastId, questionAddEn, actionResult);
        } else if ("question/listInvitees".equals(urlAction)) {
            /* 查询邀请 */
            LGInviteeEn inviteeEn = null;
            // Anything other than an LGInviteeEn, null included, reaches the hook as null.
            if (data instanceof LGInviteeEn) {
                inviteeEn = (LGInviteeEn) data;
            }
            onInviteesListed(hasInternet, inviteeEn);
        } else if ("qa/answer/add".equals(urlAction)) {
            /* 添加问题答案 */
            boolean isTrue = true;
            // In this branch the first argument given to onAnswerAdded is not hasInternet. It is
            // true only when the payload is an LGAnswerEn, and false for an AnswerDraftEn or any
            // other payload, null included.
            LGAnswerEn answer = null;
            AnswerDraftEn draft = null;
            // At most one of answer and draft is non-null in the call, so a hook can tell a posted
            // answer from a saved draft by which argument is set.
            if (data instanceof LGAnswerEn) {
                isTrue = true;
                answer = (LGAnswerEn) data;
                onAnswerAdded(isTrue, answer, draft);
            } else if (data instanceof AnswerDraftEn) {
                isTrue = false;
                draft = (AnswerDraftEn) data;
                onAnswerAdded(isTrue, answer, draft);
            } else {
                // Any other payload calls back with false and both objects null. The casts on null
                // cannot fail.
                onAnswerAdded(false, (LGAnswerEn) null, (AnswerDraftEn) null);
            }
        } else if ("evaluation/list".equals(urlAction)) {
            /* 课程评价列表 */
            onEvaluationList(hasInternet, (ArrayList<CourseEvaluateEn>) (data instanceof List ? data : null));
        } else if ("question/list".equals(urlAction)) {
            /* 获取问题列表 */
            long lastId = 0L;
            // The defaults of 0, false and null reach the hook when the payload is not an Object
            // array.
            boolean refresh = false;
            List<LGProblemEn> problemEns = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                // The order is {Long lastId, Boolean refresh, ArrayList}, and there is no length
                // check. The list stays null unless slot 2 is an ArrayList.
                lastId = (long) objects[0];
                // Slot 1 must be a Boolean. A null or non-Boolean slot throws before the hook is
                // called.
                refresh = (boolean) objects[1];
                if (objects[2] instanceof ArrayList) {
                    problemEns = (ArrayList<LGProblemEn>) objects[2];
                }
            }
            onQuestionList(hasInternet, lastId, refresh, problemEns);
        } else if ("qa/search/course".equals(urlAction)) {
            /* 答疑搜索课程列表筛选 */
            int page = 0;
            // page defaults to 0 and topic to null for a non-array payload. There is no length
            // check, so an array must have three slots.
            String topic = null;
            ArrayList<LGProblemEn> problemEns = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                // Slot 0 (the page) must be an Integer and slot 1 (the topic) a String or null.
                page = (Integer) objects[0];
                topic = (String) objects[1];
                // Only slot 2 is checked with instanceof, so a wrong type there gives a null list
                // rather than an exception.
                if (objects[2] instanceof ArrayList) {
                    problemEns = (ArrayList<LGProblemEn>) objects[2];
                }
            }
            onQaSearchCourse(hasInternet, page, topic, problemEns);

        } else if ("evaluation/get-template".equals(urlAction)) {
            /* 加载评价模板 */
            onEvaluationTemplate(hasInternet, (CourseEvaluateTemplateEn) (data instanceof CourseEvaluateTemplateEn ? data : null));
        } else if ("evaluation/add".equals(urlAction)) {
            /* 递交课程评价 */
            EvaluationEn evaluationEn = null;
            // The expected payload is {EvaluationEn or String[], Long point, String comment}. For
            // example, {items, 4L, "ok"} gives commitItems items, point 4 and comment "ok".
            String[] commitItems = null;
            long point = 0;
            String comment = "";
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    if (objects[0] instanceof EvaluationEn) {
                        evaluationEn = (EvaluationEn) objects[0];
                    }
                    // Both tests look at slot 0, so at most one of evaluationEn and commitItems is
                    // set, and the hook must check which one is non-null.
                    if (objects[0] instanceof String[]) {
                        commitItems = (String[]) objects[0];
                    }
                    // point must be a Long and comment a String or null. Any other slot type
                    // throws before the hook runs.
                    point = (long) objects[1];
                    comment = (String) objects[2];
                }
            }
            // Outside a three-element array, the hook receives null, null, 0 and "".
            onEvaluationAdded(hasInternet, evaluationEn, commitItems, point, comment);
        } else if ("training_class/list_student".equals(urlAction)) {
            /* 查询离线培训课程报名学生 */
            onTrainingStudents(hasInternet, (List<StudentEn>) (data instanceof List ? data : null));
        } else if ("magazine/list".equals(urlAction)) {
            /* 获取期刊列表 */
            onMagazineList(hasInternet, (ArrayList<MagazineEn>) (data instanceof ArrayList ? data : null));
        } else if ("magazine/vol/list".equals(urlAction)) {
            /* 获取期刊期数列表 */
            MagazineEn magazine = null;
            // The expected payload is {Long magazineId, Integer page, MagazineEn}. Only the third
            // slot is type-checked.
            long magazineId = 0;
            int page = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    magazineId = (long) objects[0];
                    page = (int) objects[1];
                    if (objects[2] instanceof MagazineEn) {
                        magazine = (MagazineEn) objects[2];
                    }
                }
            }
            // For any other payload shape the hook gets 0, 0 and null.
            onMagazineVolume(hasInternet, magazineId, page, magazine);
        } else if ("magazine/vol/detail".equals(urlAction)) {
            /* 获取某一期刊内容详情 */
            MagazineReadEn volume = null;
            // The expected payload is {Long magazineId, Long volumeId, MagazineReadEn}. Both ids
            // must be Long, while a wrong third slot only leaves the volume null.
            long magazineId = 0;
            long volumeId = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    magazineId = (long) objects[0];
                    volumeId = (long) objects[1];
                    if (objects[2] instanceof MagazineReadEn) {
                        volume = (MagazineReadEn) objects[2];
                    }
                }
            }
            onMagazineVolumeDetail(hasInternet, magazineId, volumeId, volume);
        } else if ("magazine/favor/add".equals(urlAction)) {
            /* 收藏期刊 */
            onMagazineFavorAdded(hasInternet, (Long) data);
        } else if ("magazine/favor/cancel".equals(urlAction)) {
            /* 取消收藏 */
            onMagazineFavorCancelled(hasInternet, (Long) data);
        } else if ("training_class/detail".equals(urlAction)) {
            /* 获取离线培训课程详情 */
            TrainingCourseEn detail = null;
            // The expected payload is {TrainingCourseEn, Boolean, String}. classId stays null, not
            // "", when the shape does not match.
            boolean isOnline = false;
            String classId = null;
            if (null != data && data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    if (objects[0] instanceof TrainingCourseEn) {
                        detail = (TrainingCourseEn) objects[0];
                    }
                    isOnline = (boolean) objects[1];
                    classId = (String) objects[2];
                }
            }
            onTrainingClassDetail(hasInternet, detail, isOnline, classId);
        } else if ("qa/answer/listByAuthorId".equals(urlAction)) {
            /* 获取用户的问题答案列表 */
            ArrayList<LGAnswerEn> answerEns = null;
            // The expected payload is {String userUid, Long id, ArrayList}. The first two slots
            // are cast without checks, and the list slot falls back to null.
            String userUid = "";
            long id = 0L;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    userUid = (String) objects[0];
                    id = (long) objects[1];
                    if (objects[2] instanceof ArrayList) {
                        answerEns = (ArrayList<LGAnswerEn>) objects[2];
                    }
                }
            }
            onAnswersByAuthor(hasInternet, userUid, id, answerEns);
        } else if ("question/listFollow".equals(urlAction)) {
            /* 获取关注问题列表 */
            ArrayList<LGQuestionFollowEn> followEns = null;
            // This uses the same {String, Long, ArrayList} layout as the answers-by-author branch.
            String id = "";
            long index = 0L;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    id = (String) objects[0];
                    index = (long) objects[1];
                    if (objects[2] instanceof ArrayList) {
                        followEns = (ArrayList<LGQuestionFollowEn>) objects[2];
                    }
                }
            }
            onQuestionsFollowed(hasInternet, id, index, followEns);
        } else if ("question/listByAuthorId".equals(urlAction)) {
            /* 获取用户的问题列表 */
            ArrayList<LGLastestSujectEn> lgLastestSujectEns = null;
            // This uses the same three-slot layout again, with the list holding LGLastestSujectEn
            // items.
            String id = "";
            long index = 0L;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    id = (String) objects[0];
                    index = (long) objects[1];
                    if (objects[2] instanceof ArrayList) {
                        lgLastestSujectEns = (ArrayList<LGLastestSujectEn>) objects[2];
                    }
                }
            }
            onQuestionsByAuthor(hasInternet, id, index, lgLastestSujectEns);
        } else if ("training_class/give_up".equals(urlAction)) {
            /* 放弃离线培训课程 */
            String classId = null;
            // Any non-String payload leaves classId null.
            if (null != data && data instanceof String) {
                classId = (String) data;
            }
            onTrainingGiveUp(hasInternet, classId);
        } else if ("training_class/apply".equals(urlAction)) {
            /* 报名离线培训 */
            TrainingApplyEn apply = null;
            // Both slots are type-checked, so a two-element array cannot throw here, and
            // mismatched slots stay null.
            String classId = null;
            if (null != data && data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (2 == objects.length) {
                    if (objects[0] instanceof TrainingApplyEn) {
                        apply = (TrainingApplyEn) objects[0];
                    }
                    if (objects[1] instanceof String) {
                        classId = (String) objects[1];
                    }
                }
            }
            onTrainingApplied(hasInternet, apply, classId);
        } else if ("training_class/cancel_apply".equals(urlAction)) {
            /* 取消报名离线培训 */
            String classId = null;
            // Same rule as give_up: only a String payload gives a class id.
            if (null != data && data instanceof String) {
                classId = (String) data;
            }

            onTrainingCancelApply(hasInternet, classId);
        } else if ("training_class/sign".equals(urlAction)) {
            /* 离线培训课程签到 */
            TrainingSignEn signEn = null;
            // The expected payload is {TrainingSignEn, String courseId, String signId}. Each slot
            // is checked on its own, so no shape throws.
            String courseId = null;
            String signId = null;
            if (null != data && data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    if (objects[0] instanceof TrainingSignEn) {
                        signEn = (TrainingSignEn) objects[0];
                    }
                    if (objects[1] instanceof String) {
                        courseId = (String) objects[1];
                    }
                    if (objects[2] instanceof String) {
                        signId = (String) objects[2];
                    }
                }
            }

            onTrainingSigned(hasInternet, signEn, courseId, signId);
        } else if ("qa/search/question".equals(urlAction)) {
            /* 获取搜索出的问题列表 */
            ArrayList<LGProblemEn> problemEns = null;
            // Non-ArrayList payloads give a null list.
            if (data instanceof ArrayList) {
                problemEns = (ArrayList<LGProblemEn>) data;
            }
            onQaSearchQuestion(hasInternet, problemEns);
        } else if ("qa/search/answer".equals(urlAction)) {
            /* 搜索出的答案 */
            ArrayList<ProblemAndAnswerEn> answerEns = null;
            // Non-ArrayList payloads give a null list.
            if (data instanceof ArrayList) {
                answerEns = (ArrayList<ProblemAndAnswerEn>) data;
            }
            onQaSearchAnswer(hasInternet, answerEns);
        } else if ("question/get".equals(urlAction)) {
            /* 获取问题详情 */
            long id = 0L;
            // The expected payload is {Long id, LGProblemEn or Boolean}. There is no length check,
            // so two slots are required, and slot 0 must be a Long.
            LGProblemEn problemEn = null;
            boolean isLoadAswerFailed = false;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                id = (long) objects[0];
                // Slot 1 sets at most one of the two results: a problem leaves the failure flag
                // false, and a Boolean leaves the problem null. Any other type leaves both at
                // their defaults.
                if (objects[1] instanceof LGProblemEn) {
                    problemEn = (LGProblemEn) objects[1];
                } else if (objects[1] instanceof Boolean) {
                    isLoadAswerFailed = (boolean) objects[1];
                }
            }
            onQuestionLoaded(hasInternet, id, problemEn, isLoadAswerFailed);
        } else if ("qa/answer/list".equals(urlAction)) {
            /* 获取问题答案列表 */
            long questionId = 0L;
            // The expected payload is {Long questionId, Integer currentPosition, ArrayList}, and
            // with no length check the array needs three slots. For example, {9L, 20, list} gives
            // questionId 9 and position 20.
            int currentPosition = 0;
            ArrayList<LGAnswerEn> answerEns = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                questionId = (long) objects[0];
                currentPosition = (int) objects[1];
                if (objects[2] instanceof ArrayList) {
                    answerEns = (ArrayList<LGAnswerEn>) objects[2];
                }
            }
            onAnswerList(hasInternet, questionId, currentPosition, answerEns);
        } else if ("personalSpace/message/list".equals(urlAction)) {
            /* 获取消息列表 */
            int type = 0;
            long lastId = 0L;
            List<PersonalMessageEn> list = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    // The order is {Integer type, Long lastId, List}. Any other shape reports
                    // type 0, lastId 0 and a null list.
                    type = (int) objects[0];
                    lastId = (long) objects[1];
                    if (objects[2] instanceof List) {
                        list = (List<PersonalMessageEn>) objects[2];
                    }
                }
            }
            onPersonalMessages(hasInternet, type, lastId, list);
        } else if ("question/add".equals(urlAction)) {
            /* 添加问题 */
            FilterResult filterResult = null;
            // The expected payload is {FilterResult, LGProblemEn}. Both slots are
            // instanceof-checked, but there is no length check, so the array still needs two
            // slots.
            LGProblemEn problemEn = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects[0] instanceof FilterResult) {
                    filterResult = (FilterResult) objects[0];
                }
                if (objects[1] instanceof LGProblemEn) {
                    problemEn = (LGProblemEn) objects[1];
                }
            }
            onQuestionAdded(hasInternet, filterResult, problemEn);
        } else if ("qa/comment/add".equals(urlAction)) {
            /* 添加评论 */
            CommentDraftEn draft = null;
            // The expected payload is {CommentDraftEn, ActionResult}. Both slots are checked, and
            // any other length leaves both null.
            ActionResult result = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    if (objects[0] instanceof CommentDraftEn) {
                        draft = (CommentDraftEn) objects[0];
                    }
                    if (objects[1] instanceof ActionResult) {
                        result = (ActionResult) objects[1];
                    }
                }
            }
            onCommentAdded(hasInternet, draft, result);
        } else if ("qa/comment/list".equals(urlAction)) {
            /* 获取评论列表 */
            long answerId = 0;
            // The expected payload is {Long answerId, List}, and answerId must be a Long when the
            // array has two slots.
            List<LGCommentEn> comment = null;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 2) {
                    answerId = (long) objects[0];
                    if (objects[1] instanceof List) {
                        comment = (List<LGCommentEn>) objects[1];
                    }
                }
            }
            onCommentList(hasInternet, answerId, comment);
        } else if ("qa/answer/delete".equals(urlAction)) {
            /* 删除问题回复 */
            long answerId = 0;
            // The expected payload is {Long answerId, Long questionId, Integer count}. For
            // example, {5L, 12L, 3} gives answerId 5, questionId 12 and question_count 3.
            long questionId = 0;
            int question_count = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    answerId = (long) objects[0];
                    questionId = (long) objects[1];
                    // The count slot must be an Integer here, while the comment-delete branch
                    // below expects a Long in the same position.
                    question_count = (int) objects[2];
                }
            }
            onAnswerDeleted(hasInternet, answerId, questionId, question_count);
        } else if ("qa/comment/delete".equals(urlAction)) {
            /* 删除评论 */
            long answer_id = 0;
            // The expected payload is {Long answerId, Long commentId, Long count}, and all three
            // slots must be Long.
            long comment_id = 0;
            long comment_count = 0;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (objects.length == 3) {
                    answer_id = (long) objects[0];
                    comment_id = (long) objects[1];
                    comment_count = (long) objects[2];
                }
            }
            onCommentDeleted(hasInternet, answer_id, comment_id, comment_count);
        } else if ("qa/comment/listByAuthorId".equals(urlAction)) {
            /* 获取用户的问题评论列表 */
            ArrayList<CommentEn> commentEns = null;
            // This uses the same {String, Long, ArrayList} layout as the other by-author branches.
            String userUid = "";
            long index = 0L;
            if (data instanceof Object[]) {
                Object[] objects = (Object[]) data;
                if (3 == objects.length) {
                    userUid = (String) objects[0];
                    index = (long) objects[1];
                    if (objects[2] instanceof ArrayList) {
                        commentEns = (ArrayList<CommentEn>) objects[2];
                    }
                }
            }
            onCommentsByAuthor(hasInternet, userUid, index, commentEns);
        } else if ("live/banner".equals(urlAction)) {
            /* Live首页Banner */
            onLiveBanner(hasInternet, (ApiResponse<List<LiveBannerEn>>) data);
        } else if ("live".equals(urlAction)) {
            /* 直播列表 */
            onLiveList(hasInternet, (ApiResponse<List<LiveItem>>) data);
        } else if ("live/{id}".equals(urlAction)) {
            /* 直播详情 */
            onLiveDetail(hasInternet, (ApiResponse<LiveDetailEn>) data);
        } else if ("new-staff/index".equals(urlAction)) {
            /* 新员工 */
            onNewStaffIndex(hasInternet, (ApiResponse<TaskEn>) data);
        } else if ("new-staff/more".equals(urlAction)) {
            /* 新员工入职培训 */
            onNewStaffMore(hasInternet, (ApiResponse<List<TaskEn>>) data);
        } else if ("live/history".equals(urlAction)) {
            /* 直播历史 */
            onLiveHistory(hasInternet, (ApiResponse<List<LiveItem>>) data);
        } else if ("lives".equals(urlAction)) {
            // The ApiResponse branches cast the payload without checks. A payload of another class
            // throws ClassCastException, while null reaches the hook as null.
            onLives(hasInternet, (ApiResponse<List<LiveItem>>) data);
        } else if ("studyArrange/classification/list".equals(urlAction)) {
            onStudyArrangeClassification(hasInternet, (ApiResponse<List<ClassificationEn>>) data);
        } else if ("optional-course/classification/list".equals(urlAction)) {
            onOptionalCourseClassification(hasInternet, (ApiResponse<List<ClassificationEn>>) data);
        } else if ("plan/{planID}/solution/{solutionID}".equals(urlAction)) {
            onSolutionDetail(hasInternet, (ApiResponse<SolutionDetailEn>) data);
        } else if ("studyArrange/search".equals(urlAction)) {
            onStudyArrangeSearch(hasInternet, (ApiResponse<StudyArrangeSearchEn>) data);
        } else if ("studyArrange/list-hot-keyword".equals(urlAction)) {
            onStudyArrangeHotKeywords(hasInternet, (ApiResponse<List<HotKeyword>>) data);
        } else if ("live/{id}/url".equals(urlAction)) {
            onLiveUrl(hasInternet, (ApiResponse<LiveCourseEn>) data);
        } else if ("live/{id}/record".equals(urlAction)) {
            // Both live/{id}/url and live/{id}/record go to onLiveUrl, so a hook cannot tell from
            // the call which of the two actions answered.
            onLiveUrl(hasInternet, (ApiResponse<LiveCourseEn>) data);
        } else if ("classification/navigation_list".equals(urlAction)) {
            onNavigationList(hasInternet, (ApiResponse<List<NavigationClassEn>>) data);
        } else if ("classification/list_names".equals(urlAction)) {
            onClassificationNames(hasInternet, (ApiResponse<ClassificationNameEn>) data);
        } else if ("studyArrange/search-by-classification".equals(urlAction)) {
            onStudyArrangeSearchByClassification(hasInternet, (ApiResponse<StudyArrangeSearchEn>) data);
        } else if ("question/upload".equals(urlAction)) {
            /* 添加问题上传图片 */
            onQuestionUpload(hasInternet, (ApiResponse<List<UploadPhoto>>)data);
        } else if ("scene/upload_image".equals(urlAction)) {
            /* 上传图片 */
            onSceneImageUpload(hasInternet, (ApiResponse<List<UploadPhoto>>)data);
        } else if ("user/reference/list".equals(urlAction)) {
            /* 查询搜索用户 */
            onUserReferences(hasInternet, (ApiResponse<List<Staff>>) data);
        } else if ("topic-group/get-simple-topic-group-by-page".equals(urlAction)) {
            // From here on, the block comment after each call labels the else-if that follows it,
            // not the call above it.
            onTopicGroupsByPage(hasInternet, (ApiResponse<List<TopicGroupEn>>) data);
            /* 获取首个话题分组 */
        } else if ("topic-group/user-first-topic-group".equals(urlAction)) {
            onUserFirstTopicGroup(hasInternet, (ApiResponse<TopicGroupEn>) data);
            /* 获取话题分组 */
        } else if ("topic-group/get-topic-group".equals(urlAction)) {
            onTopicGroup(hasInternet, (ApiResponse<TopicGroupDetailEn>) data);
            /* 获取话题列表 */
        } else if ("topic/get-topic-info-by-page".equals(urlAction)) {
            onTopicInfoByPage(hasInternet, (ApiResponse<List<TopicEn>>) data);
            /* 获取话题点赞列表 */
        } else if ("topic/get-like-user".equals(urlAction)) {
            onTopicLikeUsers(hasInternet, (ApiResponse<List<TopicLikeUserEn>>) data);
            /* 获取话题评论列表 */
        } else if ("topic-comment/get-comment-by-page".equals(urlAction)) {
            onTopicCommentsByPage(hasInternet, (ApiResponse<List<TopicCommentEn>>) data);
            /* 设置话题点赞状态 */
        } else if ("topic/set-topic-like-status".equals(urlAction)) {
            onTopicLikeStatusSet(hasInternet, ((ApiResponse<Boolean>)data));
            /* 发布话题评论 */
        } else if ("topic-comment/publish-comment".equals(urlAction)) {
            onTopicCommentPublished(hasInternet, (ApiResponse<Void>) data);
            /* 获取未读消息数 */
        } else if ("topic-notice/has-un-read".equals(urlAction)) {
            onTopicNoticeUnread(hasInternet, (ApiResponse<NoticeCountEn>)data);
            /* 扫码签到 */
        } else if ("training_class/qrcode-sign".equals(urlAction)) {
            onTrainingQrcodeSign(hasInternet, (ApiResponse<TrainingSignEn>) data);
            /* 删除话题评论 */
        } else if ("ACT_POST_TOPIC_COMMENT_DELETE".equals(urlAction)) {
            // Action keys starting with ACT_ are not URL templates, but they are matched the same
            // way, by exact string equality.
            onTopicCommentDeleted(hasInternet, (ApiResponse<Void>) data);
            /* 屏蔽话题评论 */
        } else if ("ACT_POST_TOPIC_COMMENT_SHIELD".equals(urlAction)) {
            onTopicCommentShielded(hasInternet, (ApiResponse<Void>) data);
            /* 发布话题 */
        } else if ("topic/publish-topic".equals(urlAction)) {
            onTopicPublished(hasInternet, (ApiResponse<Void>) data);
            /* 获取最新话题评论通知 */
        } else if ("topic-notice/comment/list/newest".equals(urlAction)) {
            onTopicCommentNewest(hasInternet, (ApiResponse<List<MessageNotice>>) data);
            /* 获取话题评论通知列表 */
        } else if ("topic-notice/comment/list".equals(urlAction)) {
            onTopicCommentNotices(hasInternet, (ApiResponse<List<MessageNotice>>) data);
            /* 获取最新话题点赞通知 */
        } else if ("topic-notice/like/list/newest".equals(urlAction)) {
            onTopicLikeNewest(hasInternet, (ApiResponse<List<MessageNotice>>) data);
            /* 获取话题点赞通知列表 */
        } else if ("topic-notice/like/list".equals(urlAction)) {
            onTopicLikeNotices(hasInternet, (ApiResponse<List<MessageNotice>>) data);
            /* 获取话题信息 */
        } else if ("topic/get-topic-info".equals(urlAction)) {
            onTopicInfo(hasInternet, (ApiResponse<TopicEn>) data);
            /* 删除话题 */
        } else if ("ACT_POST_TOPIC_DELETE".equals(urlAction)) {
            onTopicDeleted(hasInternet, (ApiResponse<Void>) data);
            /* 举报话题 */
        } else if ("ACT_POST_TOPIC_REPORT".equals(urlAction)) {
            onTopicReported(hasInternet, (ApiResponse<Void>) data);
            /* 屏蔽话题 */
        } else if ("ACT_POST_TOPIC_SHIELD".equals(urlAction)) {
            onTopicShielded(hasInternet, (ApiResponse<Void>) data);
            /* 置顶话题 */
        } else if ("topic/change-topic-stick".equals(urlAction)) {
            onTopicStickChanged(hasInternet, (ApiResponse<Boolean>) data);
            /* 获取用户管理的话题分组 */
        } else if ("topic-group/get-managed-topic-group-list".equals(urlAction)) {
            onManagedTopicGroups(hasInternet, (ApiResponse<List<TopicGroupEn>>) data);
            /* 获取用户话题信息 */
        } else if ("topic/get-topic-info-by-user".equals(urlAction)) {
            onUserTopicInfo(hasInternet, (ApiResponse<List<TopicEn>>) data);
            /* 获取首页统计数量 */
        } else if ("topic-group/get-home-page-statistics-info".equals(urlAction)) {
            onTopicHomeStatistics(hasInternet, (ApiResponse<TopicGroupStatisticsEn>) data);
            /* 获取用户分享的话题 */
       }  else if ("topic/get-share-topic-info-by-user".equals(urlAction)) {
                onUserShareTopics(hasInternet, (ApiResponse<List<TopicEn>>) data);
        } else if ("question/follow/add".equals(urlAction)) {
            // The cast from Object to long unboxes a Long, so a null payload throws
            // NullPointerException and an Integer throws ClassCastException.
            onQuestionFollowAdded(hasInternet, (long) data);
            /* 取消关注问题 */
        } else if ("question/follow/delete".equals(urlAction)) {
            // This has the same Long requirement as question/follow/add.
            onQuestionFollowDeleted(hasInternet, (long) data);
        } else if ("tenant/user-register".equals(urlAction)) {
            onTenantRegistered(hasInternet, (ApiResponse<TenantRegisterEn>)data);
        } else if ("tenant/get-tenant-info".equals(urlAction)) {
            onTenantInfo(hasInternet, (ApiResponse<TenantInfoEn>)data);
        } else if ("study-route/list".equals(urlAction)) {
            onStudyRoutes(hasInternet, (ApiResponse<StudyRouteEn>)data);
        } else if ("study-route/detail/{id}".equals(urlAction)) {
            onStudyRouteDetail(hasInternet, (ApiResponse<StudyRouteDetailEn>)data);
        } else if ("study-route/phase/detail/{id}".equals(urlAction)) {
            onStudyRoutePhaseDetail(hasInternet, (ApiResponse<StudyRoutePhaseEn>)data);
        } else if ("knowledge/class".equals(urlAction)) {
            onKnowledgeClasses(hasInternet, (ApiResponse<KnowledgeClassEn>)data);
        } else if ("knowledge/list".equals(urlAction)) {
            onKnowledgeList(hasInternet, (ApiResponse<KnowledgeEn>)data);
        } else if ("knowledge/detail/{id}".equals(urlAction)) {
            // An action that matches none of the branches falls through here with no callback.
            onKnowledgeDetail(hasInternet, (ApiResponse<KnowledgeDetailEn>)data);
        }

    }

    /* 以下为回调方法的默认实现以及暴露给Dispatcher子类的回调方法 */

    public void onStudyArrangeIndex(boolean hasInternet, ArrayList<HomeTaskEn> list) {
    }

    public void onStudyArrangeMore(boolean hasInternet, ArrayList<HomeTaskEn> list, PageInfo pageInfo) {
    }

    /**
     * The count arrives already unboxed from an Integer payload, so a null payload fails in
     * onResponse before this hook is reached.
     */
    public void onUnfinishedTaskCount(boolean hasInternet, int unfinishedTaskCount) {
    }

    public void onCourseInfo(boolean hasInternet,ApiResponse<CourseInfoEn> data) {
    }

    public void onCourseChapters(boolean hasInternet,ApiResponse<CourseTrainAndChapterEn> data) {
    }

    public void onCourseAssessment(boolean hasInternet,ApiResponse<CourseChallengeEn> data) {
    }

    public void onQuizDetail(boolean hasInternet,ApiResponse<ExamDetailEn> data) {
    }

    /**
     * The raw ApiResponse type leaves the body type for the overriding hook to decide.
     */
    public void onQuizOptimum(boolean hasInternet,ApiResponse data) {
    }

    public void onQuizRank(boolean hasInternet,ApiResponse<ExamRankEn> data) {
    }

    /**
     * This receives the plan id and the exam id, in that order. Both are "" when the payload was
     * not a two-element array.
     */
    public void onExamDetail(boolean hasInternet, String planId, String examId) {
    }

    public void onQuizQuit(boolean hasInternet,ApiResponse data) {
    }

    public void onQuizRecord(boolean hasInternet,ApiResponse<ExamRecordEn> data) {
    }

    /**
     * list is null whenever the payload was not an ArrayList.
     */
    public void onOptionalCourseRecommendation(boolean hasInternet, ArrayList<OptionalCourseEn> list) {
    }

    public void onCourseComplete(boolean hasInternet,ApiResponse<CourseCompleteEn> data) {
    }

    public void onChapterNode(boolean hasInternet,ApiResponse<ChapterReadEn> data) {
    }

    /**
     * Both ids are 0 when the payload array had the wrong length. The method is not called at
     * all for a non-array payload.
     */
    public void onPlanCourse(boolean isOnline, long planId, long courseId) {
    }

    /**
     * isOnline here carries the hasInternet flag from onResponse.
     */
    public void onCourseNode(boolean isOnline,ApiResponse<ExerciseDataEn> picture) {
    }

    public void onCourseScene(boolean hasInternet, ApiResponse<List<CourseSceneEn>> result) {
    }

    public void onPostCourseScene(boolean hasInternet,ApiResponse<CourseSceneResultEn> result) {
    }

    public void onCoursePractice(boolean hasInternet, ApiResponse<CoursePracticeEn> chapterTask) {
    }

    /**
     * This is called only for an Object array payload, and a wrong-length array gives a null
     * schema and both ids 0.
     */
    public void onCourseSchema(boolean isOnline, CourseSchemaEn courseSchemaEn,
                               long coursePlanId, long courseId) {
    }

    /**
     * It follows the same calling rule as onCourseSchema, with the chapter read result in place of
     * the schema.
     */
    public void onCourseMemorySchema(boolean isOnline, ChapterReadEn chapterReadEn,
                                     long coursePlanId, long courseId) {

    }

    /**
     * list is null when the payload was not an ArrayList.
     */
    public void onMyTaskList(boolean hasInternet, ArrayList<TaskEn> list) {
    }

    /**
     * detailEn is passed through untyped, so an override must test its class before using it. It
     * is null unless the payload was a three-element array.
     */
    public void onMyTaskDetail(boolean hasInternet, Object detailEn, String planId, boolean isLearning) {
    }

    /**
     * list is always null when hasInternet is false, whatever the payload held.
     */
    public void onMyFavorList(boolean hasInternet, int page, ArrayList<MyCollectionEn> list) {
    }

    public void onCourseLike(boolean hasInternet, ApiResponse data) {
    }

    public void onCourseFavor(boolean hasInternet, ApiResponse data) {
    }

    /**
     * exams is null unless the payload had exactly three slots with an ArrayList last.
     */
    public void onQuizzesMy(boolean hasInternet, int page, int type, ArrayList<MyExamEn> exams) {
    }

    /**
     * page is the first array slot. The course list is present only for a two-element
     * array.
     */
    public void onLearnedCourses(boolean hasInternet, int page, ArrayList<LearnedCourseEn> courseEns) {
    }

    /**
     * page is always the payload's first slot, and courseEns is null unless slot 1 of a
     * two-element array is an ArrayList.
     */
    public void onViewHistory(boolean hasInternet, int page, ArrayList<CourseHistoryEn> courseEns) {
    }

    public void onCourseDownload(boolean hasInternet, ApiResponse<String> data) {
    }

    /**
     * typeCode is "" and courseEns is null when the payload was not a two-element array.
     */
    public void onNewestByClassification(boolean hasInternet, String typeCode, List<OptionalCourseEn> courseEns) {
    }

    public void onHottestByClassification(boolean hasInternet, String typeCode, List<OptionalCourseEn> courseEns) {
    }

    /**
     * This receives no payload, so any data that came with the action is dropped.
     */
    public void onViewHistoryDeleted(boolean hasInternet) {
    }

    public void onOptionalCourseList(boolean hasInternet, List<OptionalCourseEn> courseEns) {
    }

    public void onOptionalCourseNewest(boolean hasInternet, List<OptionalCourseEn> courseEns) {
    }

    /**
     * id is 0 when the payload was not a Long.
     */
    public void onQuestionDeleted(boolean hasInternet, long id) {
    }

    /* 举报问题 */
    public void onQuestionReported(boolean hasInternet, long id) {
    }

    /* 取消问题答案点赞 */
    public void onAnswerLikeDeleted(boolean hasInternet, long answerId, long count) {
    }

    /* 给问题答案点赞 */
    public void onAnswerLikeAdded(boolean hasInternet, long answerId, long count) {
    }

    /* 答疑搜索热门问题搜索关键词 */
    public void onQaSearchTop(boolean hasInternet, ArrayList<String> list) {
    }

    /* 添加邀请 */
    public void onInviteeAdded(boolean hasInternet, int count) {
    }

    /* 追加提问 */
    public void onQuestionAppended(boolean hasInternet, long lastId, LGQuestionAddEn questionAddEn, ActionResult actionResult) {
    }

    /* 查询邀请 */
    public void onInviteesListed(boolean hasInternet, LGInviteeEn inviteeEn) {
    }

    /* 添加回复 */
    public void onAnswerAdded(boolean hasInternet, LGAnswerEn answer, AnswerDraftEn draft) {
    }

    /**
     * The caller casts any List payload to ArrayList, so a List that is not an ArrayList throws
     * ClassCastException in onResponse and never reaches this hook. A non-List arrives as null.
     */
    public void onEvaluationList(boolean isOnline, ArrayList<CourseEvaluateEn> courses) {
    }

    /* 获取问题列表 */
    public void onQuestionList(boolean hasInternet, long lastId, boolean refresh, List<LGProblemEn> problemEns) {
    }

    /* 获取课程问题列表 */
    public void onQaSearchCourse(boolean hasInternet, int page, String topic, ArrayList<LGProblemEn> problemEns) {
    }

    /**
     * template is null for any payload that is not a CourseEvaluateTemplateEn.
     */
    public void onEvaluationTemplate(boolean isOnline, CourseEvaluateTemplateEn template) {
    }

    /**
     * At most one of evaluationEn and commitItems is non-null, and both are null outside a
     * three-element array.
     */
    public void onEvaluationAdded(boolean isOnline, EvaluationEn evaluationEn, String[] commitItems,
                                  long point, String comment) {
    }

    /**
     * The cast pattern matches onEvaluationList, but this parameter is a List, so any List
     * implementation passes.
     */
    public void onTrainingStudents(boolean isOnline, List<StudentEn> list) {
    }

    /**
     * list is null for non-ArrayList payloads.
     */
    public void onMagazineList(boolean isOnline, ArrayList<MagazineEn> list) {
    }

    /**
     * volume holds the MagazineEn from slot 2, and both numbers default to 0 for a payload of the
     * wrong shape.
     */
    public void onMagazineVolume(boolean isOnline, long magazineId, int page, MagazineEn volume) {
    }

    /**
     * vol is the volume id taken from slot 1 of the payload.
     */
    public void onMagazineVolumeDetail(boolean isOnline, long magazineId, long vol, MagazineReadEn volume) {
    }

    /**
     * volumeId is unboxed from a Long payload, so a null payload throws in onResponse before this
     * runs.
     */
    public void onMagazineFavorAdded(boolean isOnline, long volumeId) {
    }

    /**
     * This has the same Long requirement as onMagazineFavorAdded.
     */
    public void onMagazineFavorCancelled(boolean isOnline, long volumeId) {
    }

    /**
     * The first parameter receives hasInternet, and isOfflineClass receives the Boolean from slot
     * 1 of the payload. classId is null when the shape does not match.
     */
    public void onTrainingClassDetail(boolean isOnline, TrainingCourseEn detail,
                                      boolean isOfflineClass, String classId) {
    }

    /**
     * id is the String from slot 0 and index is the Long from slot 1.
     */
    public void onAnswersByAuthor(boolean hasInternet, String id, long index, ArrayList<LGAnswerEn> answerEns) {
    }

    /**
     * The parameter order and defaults match onAnswersByAuthor: "", 0 and null.
     */
    public void onQuestionsFollowed(boolean hasInternet, String id, long index, ArrayList<LGQuestionFollowEn> followEns) {
    }

    public void onQuestionsByAuthor(boolean hasInternet, String id, long index, ArrayList<LGLastestSujectEn> lgLastestSujectEns) {
    }

    /**
     * classId is null for non-String payloads.
     */
    public void onTrainingGiveUp(boolean isOnline, String classId) {
    }

    /**
     * detail and classId are each null on their own when their slot has the wrong type.
     */
    public void onTrainingApplied(boolean isOnline, TrainingApplyEn detail, String classId) {
    }

    public void onTrainingCancelApply(boolean isOnline, String classId) {
    }

    /**
     * Each of the three arguments becomes null on its own when its slot has the wrong type.
     */
    public void onTrainingSigned(boolean isOnline, TrainingSignEn signEn, String courseId, String signId) {
    }

    public void onQaSearchQuestion(boolean hasInternet, ArrayList<LGProblemEn> problemEns) {
    }

    public void onQaSearchAnswer(boolean hasInternet, ArrayList<ProblemAndAnswerEn> answerEns) {
    }

    /**
     * At most one of problemEn and isLoadAnswerFailed carries a value, and a loaded problem always
     * comes with false.
     */
    public void onQuestionLoaded(boolean hasInternet, long id, LGProblemEn problemEn, boolean isLoadAnswerFailed) {
    }

    /**
     * index receives the Integer current position from slot 1.
     */
    public void onAnswerList(boolean hasInternet, long id, int index, ArrayList<LGAnswerEn> answerEns) {
    }

    /**
     * type, lastId and persons default to 0, 0 and null outside a three-element array.
     */
    public void onPersonalMessages(boolean hasInternet, int type, long lastId, List<PersonalMessageEn> persons) {
    }

    /**
     * Either argument may be null on its own.
     */
    public void onQuestionAdded(boolean hasInternet, FilterResult filterResult, LGProblemEn problemEn) {
    }

    /**
     * Either argument may be null on its own, and both are null outside a two-element array.
     */
    public void onCommentAdded(boolean hasInternet, CommentDraftEn draft, ActionResult result) {
    }

    /**
     * answerId is 0 when the payload was not a two-element array.
     */
    public void onCommentList(boolean hasInternet, long answerId, List<LGCommentEn> list) {
    }

    /**
     * question_count comes from an Integer slot, unlike the Long count given to onCommentDeleted.
     */
    public void onAnswerDeleted(boolean hasInternet, long answerId, long questionId, int question_count) {
    }

    /**
     * comment_count comes from a Long slot in the payload.
     */
    public void onCommentDeleted(boolean hasInternet, long answer_id, long comment_id, long comment_count) {
    }

    public void onCommentsByAuthor(boolean hasInternet, String id, long index, ArrayList<CommentEn> commentEns) {
    }

    /**
     * Like the other ApiResponse hooks, this receives the payload exactly as cast, null included.
     */
    public void onLiveBanner(boolean hasInternet, ApiResponse<List<LiveBannerEn>> banners) {
    }

    public void onLiveList(boolean hasInternet, ApiResponse<List<LiveItem>> liveItems) {
    }

    public void onLiveDetail(boolean hasInternet, ApiResponse<LiveDetailEn> detailEn) {
    }

    public void onNewStaffIndex(boolean hasInternet, ApiResponse<TaskEn> taskEns) {
    }

    public void onNewStaffMore(boolean hasInternet, ApiResponse<List<TaskEn>> taskEns) {
    }

    public void onLiveHistory(boolean hasInternet, ApiResponse<List<LiveItem>> liveItems) {
    }

    public void onLives(boolean hasInternet, ApiResponse<List<LiveItem>> liveItems) {
    }

    public void onStudyArrangeClassification(boolean hasInternet, ApiResponse<List<ClassificationEn>> classificationEns) {
    }


    public void onOptionalCourseClassification(boolean hasInternet, ApiResponse<List<ClassificationEn>> classificationEns) {
    }


    public void onSolutionDetail(boolean hasInternet, ApiResponse<SolutionDetailEn> data) {
    }

    public void onStudyArrangeSearch(boolean hasInternet, ApiResponse<StudyArrangeSearchEn> data) {
    }

    public void onStudyArrangeHotKeywords(boolean hasInternet, ApiResponse<List<HotKeyword>> data) {
    }

    /**
     * This hook is shared by live/{id}/url and live/{id}/record.
     */
    public void onLiveUrl(boolean hasInternet, ApiResponse<LiveCourseEn> data) {
    }

    public void onNavigationList(boolean hasInternet, ApiResponse<List<NavigationClassEn>> data) {
    }

    public void onClassificationNames(boolean hasInternet, ApiResponse<ClassificationNameEn> data) {
    }

    public void onStudyArrangeSearchByClassification(boolean hasInternet, ApiResponse<StudyArrangeSearchEn> data) {
    }

    /**
     * onQuestionUpload and onSceneImageUpload receive the same response type for two different
     * upload actions.
     */
    public void onQuestionUpload(boolean hasInternet, ApiResponse<List<UploadPhoto>> data){}

    public void onSceneImageUpload(boolean hasInternet, ApiResponse<List<UploadPhoto>> data){}

    public void onUserReferences(boolean hasInternet, ApiResponse<List<Staff>> data){}

    public void onTopicGroupsByPage(boolean hasInternet, ApiResponse<List<TopicGroupEn>> data){}

    public void onUserFirstTopicGroup(boolean hasInternet, ApiResponse<TopicGroupEn> data){}

    public void onTopicGroup(boolean hasInternet, ApiResponse<TopicGroupDetailEn> data){}

    public void onTopicInfoByPage(boolean hasInternet, ApiResponse<List<TopicEn>> data){}

    public void onTopicLikeUsers(boolean hasInternet, ApiResponse<List<TopicLikeUserEn>> data){}

    public void onTopicCommentsByPage(boolean hasInternet, ApiResponse<List<TopicCommentEn>> data){}

    public void onTopicLikeStatusSet(boolean hasInternet, ApiResponse<Boolean> data){}

    public void onTopicCommentPublished(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicNoticeUnread(boolean hasInternet, ApiResponse<NoticeCountEn> data){}

    public void onTrainingQrcodeSign(boolean hasInternet, ApiResponse<TrainingSignEn> data){}

    public void onTopicCommentDeleted(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicCommentShielded(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicPublished(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicCommentNewest(boolean hasInternet, ApiResponse<List<MessageNotice>> data){}

    public void onTopicCommentNotices(boolean hasInternet, ApiResponse<List<MessageNotice>> data){}

    public void onTopicLikeNewest(boolean hasInternet, ApiResponse<List<MessageNotice>> data){}

    public void onTopicLikeNotices(boolean hasInternet, ApiResponse<List<MessageNotice>> data){}

    public void onTopicInfo(boolean hasInternet, ApiResponse<TopicEn> data){}

    public void onTopicDeleted(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicReported(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicShielded(boolean hasInternet, ApiResponse<Void> data){}

    public void onTopicStickChanged(boolean hasInternet, ApiResponse<Boolean> data){}

    public void onManagedTopicGroups(boolean hasInternet, ApiResponse<List<TopicGroupEn>> data){}

    public void onUserTopicInfo(boolean hasInternet, ApiResponse<List<TopicEn>> data){}

    public void onTopicHomeStatistics(boolean hasInternet, ApiResponse<TopicGroupStatisticsEn> data){}

    public void onUserShareTopics(boolean hasInternet, ApiResponse<List<TopicEn>> data){}

    /**
     * followId is the unboxed Long payload, so this hook is never reached with a null payload.
     */
    public void onQuestionFollowAdded(boolean hasInternet, long followId){}

    public void onQuestionFollowDeleted(boolean hasInternet, long followId){}

    public void onTenantRegistered(boolean hasInternet, ApiResponse<TenantRegisterEn> data){}

    public void onTenantInfo(boolean hasInternet, ApiResponse<TenantInfoEn> data){}

    public void onStudyRoutes(boolean hasInternet, ApiResponse<StudyRouteEn> data){}

    public void onStudyRouteDetail(boolean hasInternet, ApiResponse<StudyRouteDetailEn> data){}

    public void onStudyRoutePhaseDetail(boolean hasInternet, ApiResponse<StudyRoutePhaseEn> data){}

    public void onKnowledgeClasses(boolean hasInternet, ApiResponse<KnowledgeClassEn> data){}

    public void onKnowledgeList(boolean hasInternet, ApiResponse<KnowledgeEn> data) {}

    public void onKnowledgeDetail(boolean hasInternet, ApiResponse<KnowledgeDetailEn> data){}

}
