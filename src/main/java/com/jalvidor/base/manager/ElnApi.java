/*
 * Retrofit client contract for the learning backend, covering plans, courses, quizzes, live
 * sessions, Q&A, topic groups, magazines and training classes; Retrofit.create turns it into an
 * implementation whose methods each build one HTTP request. No request is sent until the returned
 * Call is executed or enqueued, and each Call runs only once, so a retry needs clone(). Paths have
 * no leading slash, so they resolve beneath the base URL's path. Lists page three ways: index/size
 * offsets, page/page_count or page_index/page_size numbers, and last_item_id cursors that continue
 * after the last item already shown.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.common.entity.ClassificationNameEn;
import com.jalvidor.base.common.entity.CoursePracticeEn;
import com.jalvidor.base.common.entity.CourseSchemaEn;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.entity.EvaluationRequestEn;
import com.jalvidor.base.common.entity.HotKeyword;
import com.jalvidor.base.common.entity.InviteRequest;
import com.jalvidor.base.common.entity.KnowledgeClassEn;
import com.jalvidor.base.common.entity.KnowledgeDetailEn;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.common.entity.MyCollectionEn;
import com.jalvidor.base.common.entity.NavigationClassEn;
import com.jalvidor.base.common.entity.StudyRouteDetailEn;
import com.jalvidor.base.common.entity.StudyRouteEn;
import com.jalvidor.base.common.entity.StudyRoutePhaseEn;
import com.jalvidor.base.common.entity.TenantRegisterEn;
import com.jalvidor.base.common.entity.TopicDraft;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.TopicGroupDetailEn;
import com.jalvidor.base.common.entity.TopicGroupEn;
import com.jalvidor.base.common.entity.TopicGroupStatisticsEn;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.common.entity.TopicLikeUserEn;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.common.entity.NoticeCountEn;
import com.jalvidor.base.common.entity.ReplyRequest;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.QaAnswerAddEn;
import com.jalvidor.base.common.entity.ViewHistoryDeleteEn;
import com.jalvidor.base.common.entity.QuestionAddEn;
import com.jalvidor.base.common.entity.OptionalCourseListEn;
import com.jalvidor.base.common.entity.FilterResult;
import com.jalvidor.base.common.entity.UserReferenceListEn;
import com.jalvidor.base.common.entity.SceneCommitData;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.common.entity.TenantInfoEn;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.course.entity.CourseEvaluateEn;
import com.jalvidor.base.ui.course.entity.CourseEvaluateTemplateEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseSceneEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.course.entity.ExerciseDataEn;
import com.jalvidor.base.ui.entity.ClassificationEn;
import com.jalvidor.base.ui.entity.CourseHistoryEn;
import com.jalvidor.base.ui.entity.ExamDetailEn;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.base.ui.entity.ExamRecordEn;
import com.jalvidor.base.ui.entity.KnowledgeQueryEn;
import com.jalvidor.base.ui.entity.LearnedCourseEn;
import com.jalvidor.base.ui.entity.LiveBannerEn;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.entity.LiveDetailEn;
import com.jalvidor.base.ui.entity.LiveItem;
import com.jalvidor.base.ui.entity.MagazineEn;
import com.jalvidor.base.ui.entity.MagazineReadEn;
import com.jalvidor.base.ui.entity.MyExamEn;
import com.jalvidor.base.ui.entity.PageInfo;
import com.jalvidor.base.ui.entity.Plan;
import com.jalvidor.base.ui.entity.SolutionDetailEn;
import com.jalvidor.base.ui.entity.StudentEn;
import com.jalvidor.base.ui.entity.TaskDetailEn;
import com.jalvidor.base.ui.entity.TaskEn;
import com.jalvidor.base.ui.entity.TrainingApplyEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.entity.TrainingSignEn;
import com.jalvidor.base.ui.home.entity.HomeTaskEn;
import com.jalvidor.base.ui.lg.entity.CommentDraftEn;
import com.jalvidor.base.ui.lg.entity.CommentEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.base.ui.lg.entity.LGInviteeEn;
import com.jalvidor.base.ui.lg.entity.LGLastestSujectEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionFollowEn;
import com.jalvidor.base.ui.lg.entity.PersonalMessageEn;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

//REST API入口
public interface ElnApi {

    /**
     * 我的日程-列表
     */
    @GET("myTask/list")
    Call<List<TaskEn>> listMyTasks(@Query("page") int page, @Query("page_count") int pageCount);

    /**
     * 我的考试列表
     */
    @GET("quizs/my")
    Call<List<MyExamEn>> listMyExams(@Query("index") int index, @Query("size") int size, @Query("type") int type);

    /**
     * 直播-列表
     */
    @GET("lives")
    Call<List<LiveItem>> listLivesByType(@Query("index") int index, @Query("size") int size, @Query("type") String type);

    /**
     * 我的学习任务-确认无效计划
     */
    @PUT("plan/{planID}/invalid/confirm")
    Call<Void> confirmPlanInvalid(@Path("planID") long planID);

    /**
     * 问题列表
     */
    @GET("question/list")
    Call<List<LGProblemEn>> listQuestions(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    /**
     * 杂志
     */
    @GET("magazine/vol/list")
    Call<MagazineEn> getMagazineVolumes(@Query("magazine_id") long id, @Query("page") int page, @Query("page_count") int pageCount);

    /**
     * 获取相关问题（我的关注）
     */
    @GET("question/listFollow")
    Call<List<LGQuestionFollowEn>> listFollowedQuestions(
            @Query("last_item_id") long lastItemId, @Query("page_count") int pageCount, @Query("user_id") String uid);

    /**
     * 我的学习任务-确认无效解决方案
     */
    @PUT("plan/{planID}/solution/{solutionID}/invalid/confirm")
    Call<Void> confirmSolutionInvalid(@Path("planID") long planID, @Path("solutionID") long solutionID);

    /**
     * 查询评论
     */
    @GET("qa/comment/list")
    Call<List<LGCommentEn>> listQaComments(@Query("answer_id") long answerID, @Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    /**
     * 课程-摘要
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}")
    Call<CourseInfoEn> getCourseInfo(@Path("planID") long planID, @Path("solutionID") long solutionID, @Path("courseID") long courseID);

    /**
     * 课程-章节
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter")
    Call<CourseTrainAndChapterEn> getCourseChapters(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                                    @Path("courseID") long courseID);

    /**
     * 课程-考核
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment")
    Call<CourseChallengeEn> getCourseAssessment(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                                @Path("courseID") long courseID);

    /**
     * 课程-练习
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/practice")
    Call<CoursePracticeEn> getCoursePractice(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                             @Path("courseID") long courseID);

    /**
     * 课程-下载
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/download")
    Call<ResponseBody> downloadCourse(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                      @Path("courseID") long courseID);

    /**
     * 课程-场景
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/scene")
    Call<List<CourseSceneEn>> listCourseScenes(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                               @Path("courseID") long courseID, @Query("index") int index, @Query("size") int size);

    /**
     * 课程-获取节点
     */
    @GET("plan/{planID}/solution/{solutionID}/course/{courseID}/node/{nodeID}")
    Call<ExerciseDataEn> getCourseNode(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                       @Path("courseID") long courseID, @Path("nodeID") long nodeID);

    /**
     * 课程-更新章节阅读状态
     */
    @PUT("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter-node/{nodeID}")
    Call<ChapterReadEn> updateChapterNode(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                          @Path("courseID") long courseID, @Path("nodeID") long nodeID, @Body Map<String, Boolean> body);

    /**
     * 课程-上报场景
     */
    @POST("plan/{planID}/solution/{solutionID}/course/{courseID}/scene")
    Call<CourseSceneResultEn> postCourseScene(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                              @Path("courseID") long courseID, @Body SceneCommitData body);

    /**
     * 课程-完成课程
     */
    @PUT("plan/{planID}/solution/{solutionID}/course/{courseID}/complete")
    Call<CourseCompleteEn> completeCourse(@Path("planID") long planID, @Path("solutionID") long solutionID,
                                          @Path("courseID") long courseID, @Body Map<String, Plan> body);

    /**
     * 我的学习任务-确认无效考试/课程/附件
     */
    @PUT("plan/{planID}/solution/{solutionID}/{taskType}/{taskId}/invalid/confirm")
    Call<Void> confirmTaskInvalid(@Path("planID") long planID, @Path("solutionID") long solutionID, @Path("taskType") String taskType, @Path("taskId") long taskId);

    /**
     * 课程-更新学习状态
     */
    @PUT("plan/{planID}/course/{courseID}")
    Call<Void> updatePlanCourse(@Path("planID") long planID, @Path("courseID") long courseID, @Body Map<String, Boolean> body);

    /**
     * 课程-获取大纲
     */
    @GET("plan/{planID}/course/{courseID}/schema")
    Call<CourseSchemaEn> getCourseSchema(@Path("planID") long planID, @Path("courseID") long courseID);

    /**
     * 课程-更新大纲状态
     */
    @PUT("plan/{planID}/course/{courseID}/schema")
    Call<ChapterReadEn> updateCourseSchema(@Path("planID") long planID, @Path("courseID") long courseID, @Body Map<String, Boolean> body);


    /**
     * 直播-获取播放url
     */
    @GET("live/{id}/url")
    Call<LiveCourseEn> getLiveUrl(@Path("id") long id, @Query("live_id") Long live_id);

    /**
     * 直播-获取回放 (the room of a recorded session)
     */
    @GET("live/{id}/record")
    Call<LiveCourseEn> getLiveRecord(@Path("id") long id, @Query("live_id") Long live_id);

    /**
     * 发布话题
     */
    @POST("topic/publish-topic")
    Call<Void> publishTopic(@Body TopicDraft draft);

    /**
     * 回答问题
     */
    @POST("qa/answer/add")
    Call<Map<String, Long>> addQaAnswer(@Body QaAnswerAddEn draft);

    /**
     * 我的学习-删除浏览记录
     */
    @POST("viewhistory/delete")
    Call<Void> deleteViewHistory(@Body ViewHistoryDeleteEn vertical);

    /**
     * 提问
     */
    @POST("question/add")
    Call<FilterResult> addQuestion(@Body QuestionAddEn vertical);

    /**
     * 评估
     */
    @POST("evaluation/add")
    Call<EvaluationEn> addEvaluation(@Body EvaluationRequestEn evaluationEn);

    /**
     * 评估列表
     */
    @POST("evaluation/list")
    Call<List<CourseEvaluateEn>> listEvaluations(@Body Map<String, String> body);

    /**
     * 话题回复
     */
    @POST("topic-comment/publish-comment")
    Call<Void> publishTopicComment(@Body ReplyRequest reply);

    /**
     * 问题-添加受邀人
     */
    @POST("question/addInvitee")
    Call<Map<String, Integer>> addQuestionInvitee(@Body InviteRequest request);

    /**
     * 我的学习任务-未完成数量
     */
    @GET("myTask/getUnFinishedTaskCount")
    Call<Map<String, Integer>> getUnfinishedTaskCount();

    /**
     * 学习安排-获取更多
     */
    @POST("studyArrange/more/list")
    Call<List<HomeTaskEn>> listMoreStudyArrange(@Body PageInfo pageInfo);

    /**
     * 知识库-获取列表
     */
    @POST("knowledge/list")
    Call<KnowledgeEn> listKnowledge(@Body KnowledgeQueryEn condition);

    /**
     * 评论
     */
    @POST("qa/comment/add")
    Call<Map<String, Long>> addQaComment(@Body CommentDraftEn draft);

    /**
     * 问题列表(某个用户)
     */
    @GET("question/listByAuthorId")
    Call<List<LGLastestSujectEn>> listQuestionsByAuthor(@Query("last_item_id") Long lastItemId, @Query("page_count") int pageCount, @Query("author_id") String uid);

    /**
     * 我的学习任务-详情
     */
    @GET("myTask/detail")
    Call<TaskDetailEn> getMyTaskDetail(@Query("plan_id") String planID);

    /**
     * 搜索课程
     */
    @GET("qa/search/course")
    Call<List<LGProblemEn>> searchQaCourses(@Query("query") String query, @Query("index") int index, @Query("cnt") int count);

    /**
     * 获取评估模板
     */
    @GET("evaluation/get-template")
    Call<CourseEvaluateTemplateEn> getEvaluationTemplate(@Query("biz_id") String bizId, @Query("type_code") String typeCode);

    /**
     * 考试 - 获取基础详情
     */
    @GET("plan/{planID}/solution/{solutionID}/quiz/{quizID}")
    Call<ExamDetailEn> getExamDetail(@Path("planID") String planId, @Path("solutionID") String solutionId, @Path("quizID") String quizId);


    /**
     * 考试-获取考试记录
     */
    @GET("plan/{planID}/solution/{solutionID}/quiz/{quizID}/record")
    Call<ExamRecordEn> listExamRecords(@Path("planID") String planId, @Path("solutionID") String solutionId, @Path("quizID") String quizId, @Query("index") int index, @Query("size") int size);

    /**
     * 考试-获取成绩排名
     */
    @GET("plan/{planID}/solution/{solutionID}/quiz/{quizID}/rank")
    Call<ExamRankEn> getExamRank(@Path("planID") String planId, @Path("solutionID") String solutionId, @Path("quizID") String quizId, @Query("size") String size);

    /**
     * 考试-更新考试状态
     */
    @PUT("plan/{planID}/exam/{examID}")
    Call<Void> updateExam(@Path("planID") String planId, @Path("examID") String examId, @Body Map<String, Boolean> body);

    /**
     * 学习 - 按分类查找最热门的选修课程
     */
    @GET("optional-course/search-hottest-by-classification")
    Call<OptionalCourseListEn> searchHottestOptionalCourses(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * 退出考试
     */
    @PUT("plan/{planID}/solution/{solutionID}/quiz/{quizID}/quit")
    Call<Void> quitQuiz(@Path("planID") String planId, @Path("solutionID") String solutionId, @Path("quizID") String quizId);

    @PUT("plan/{planID}/solution/{solutionID}/quiz/{quizID}/exercise/optimum")
    Call<Void> resetQuizExercise(@Path("planID") String planId, @Path("solutionID") String solutionId, @Path("quizID") String quizId);

    /**
     * 学习 - 按分类搜索学习安排
     */
    @GET("studyArrange/search-by-classification")
    Call<StudyArrangeSearchEn> searchStudyArrangeByClassification(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * 学习安排 - 搜索
     */
    @GET("studyArrange/search")
    Call<StudyArrangeSearchEn> searchStudyArrange(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * 学习安排 - 热门关键词
     */
    @GET("studyArrange/list-hot-keyword")
    Call<List<HotKeyword>> listHotKeywords();

    /**
     * 学习 - 推荐的选修课程
     */
    @GET("optional-course/recommendation")
    Call<OptionalCourseListEn> getRecommendedOptionalCourses();

    /**
     * 学习 - 按分类查找最新的选修课程
     */
    @GET("optional-course/search-newest-by-classification")
    Call<OptionalCourseListEn> searchNewestOptionalCourses(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * 追问
     */
    @POST("question/appendQuestion")
    Call<Void> appendQuestion(@Body Map<String, String> body);

    /**
     * 删除问题
     */
    @GET("question/delete")
    Call<Void> deleteQuestion(@Query("id") long id);

    /**
     * 删除回答
     */
    @GET("qa/answer/delete")
    Call<Void> deleteQaAnswer(@Query("id") long id, @Query("question_id") long question_id);

    /**
     * 删除评论
     */
    @GET("qa/comment/delete")
    Call<Void> deleteQaComment(@Query("answer_id") long answer_id, @Query("comment_id") long comment_id, @Query("question_id") long question_id, @Query("reply_user_id") long reply_user_id);

    /**
     * 关注问题
     */
    @GET("question/follow/add")
    Call<Void> followQuestion(@Query("question_id") long question_id);

    /**
     * 取消关注问题
     */
    @GET("question/follow/delete")
    Call<Void> unfollowQuestion(@Query("question_id") long question_id);

    /**
     * 举报问题
     */
    @GET("question/report")
    Call<Void> reportQuestion(@Query("id") long id);

    /**
     * 点赞
     */
    @GET("qa/answer/like/add")
    Call<Void> addQaAnswerLike(@Query("answer_id") long aid);

    /**
     * 取消点赞
     */
    @GET("qa/answer/like/delete")
    Call<Void> cancelQaAnswerLike(@Query("answer_id") long aid);

    /**
     * 问题-受邀人列表
     */
    @GET("question/listInvitees")
    Call<LGInviteeEn> listQuestionInvitees(@QueryMap(encoded = true) Map<String, Long> body);

    /**
     * 杂志
     */
    @GET("magazine/list")
    Call<List<MagazineEn>> listMagazines();

    /**
     * 学习安排-分类列表
     */
    @GET("studyArrange/classification/list")
    Call<List<ClassificationEn>> listStudyArrangeClassifications(@Query("index") int index, @Query("size") int size);

    /**
     * 点赞课程
     */
    @PUT("plan/{planID}/course/{courseID}/like")
    Call<Void> likeCourse(@Path("planID") long plan_id, @Path("courseID") long course_id, @Body Map<String, Boolean> body);

    /**
     * 收藏课程
     */
    @PUT("plan/{planID}/solution/{solutionID}/course/{courseID}/favor")
    Call<Void> favorCourse(@Path("planID") long plan_id, @Path("solutionID") long solution_id, @Path("courseID") long course_id, @Body Map<String, Boolean> body);

    /**
     * 学习安排-首页列表
     */
    @GET("studyArrange/index/list")
    Call<ResponseBody> getStudyArrangeIndex();

    /**
     * 获取直播列表
     */
    @GET("live")
    Call<List<LiveItem>> listLives(@Query("index") int index, @Query("size") int size);

    /**
     * 获取直播历史
     */
    @GET("live/history")
    Call<List<LiveItem>> listLiveHistory(@Query("index") int index, @Query("size") int size);

    /**
     * 获取直播详情
     */
    @GET("live/{id}")
    Call<LiveDetailEn> getLive(@Path("id") long id);

    /**
     * 获取直播banner
     */
    @GET("live/banner")
    Call<List<LiveBannerEn>> listLiveBanners();

    /**
     * 我的学习--->我的收藏
     * 获取我收藏的课程
     */
    @GET("my/favor/list")
    Call<List<MyCollectionEn>> listFavoriteCourses(@Query("index") int index, @Query("size") int size);

    /**
     * 新入职指引--->首页
     */
    @GET("new-staff/index")
    Call<TaskEn> getNewStaffIndex();

    /**
     * 新入职指引--->更多
     */
    @GET("new-staff/more")
    Call<List<TaskEn>> listNewStaffMore(@Query("index") int index, @Query("size") int size);

    /**
     * 获取企业信息
     */
    @GET("tenant/get-tenant-info")
    Call<TenantInfoEn> getTenantInfo(@Query("tenant_code") String code);

    /**
     * 获取学习路径
     */
    @GET("study-route/list")
    Call<StudyRouteEn> getStudyRouteList();

    /**
     * 获取学习路径-详情
     */
    @GET("study-route/detail/{id}")
    Call<StudyRouteDetailEn> getStudyRouteDetail(@Path("id") long id);

    /**
     * 获取学习路径-阶段详情
     */
    @GET("study-route/phase/detail/{id}")
    Call<StudyRoutePhaseEn> getStudyRoutePhaseDetail(@Path("id") long id);

    /**
     * 学习 - 最新的选修课程
     */
    @GET("optional-course/newest")
    Call<OptionalCourseListEn> listNewestOptionalCourses(@Query("index") int index, @Query("size") int size);

    /**
     * 学习 - 选修课程列表
     */
    @GET("optional-course/list")
    Call<OptionalCourseListEn> listOptionalCourses(@Query("index") int index, @Query("size") int size);

    /**
     * 培训班-签到
     */
    @POST("training_class/sign")
    Call<TrainingSignEn> signTrainingClass(@Body Map<String, String> body);

    /**
     * 培训班-扫码签到
     */
    @POST("training_class/qrcode-sign")
    Call<TrainingSignEn> signTrainingClassByQrCode(@Body Map<String, String> body);

    /**
     * 培训班-报名
     */
    @GET("training_class/apply")
    Call<TrainingApplyEn> applyTrainingClass(@Query("plan_id") String id);

    /**
     * 培训班-取消报名
     */
    @GET("training_class/cancel_apply")
    Call<Void> cancelTrainingApply(@Query("plan_id") String id);

    /**
     * 培训班-详情
     */
    @GET("training_class/detail")
    Call<TrainingCourseEn> getTrainingClassDetail(@Query("id") String id);

    /**
     * 培训班-学员列表
     */
    @GET("training_class/list_student")
    Call<List<StudentEn>> listTrainingStudents(@Query("plan_id") String planId, @Query("index") int index, @Query("size") int size);

    /**
     * 培训班-放弃
     */
    @GET("training_class/give_up")
    Call<Void> giveUpTrainingClass(@Query("plan_id") String id);

    /**
     * 获取解决方案详情
     */
    @GET("plan/{planID}/solution/{solutionID}")
    Call<SolutionDetailEn> getSolutionDetail(@Path("planID") String planId, @Path("solutionID") String solutionId);

    /**
     * 获取用户列表
     */
    @GET("user/reference/list")
    Call<UserReferenceListEn> listUserReferences(@Query(value = "recursion") boolean recursion, @Query(value = "name", encoded = true) String name, @Query("index") int index, @Query("size") int size);


    /**
     * 上传场景图片
     */
    @POST("scene/upload_image")
    @Multipart
    Call<UploadPhoto> uploadSceneImage(@Part MultipartBody.Part part);

    /**
     * 上传问题图片
     */
    @POST("question/upload")
    @Multipart
    Call<UploadPhoto> uploadQuestionPhoto(@Part MultipartBody.Part part);

    /**
     * 已学课程
     */
    @GET("plan/course/learned")
    Call<List<LearnedCourseEn>> listLearnedCourses(@Query("index") int index, @Query("size") int size);

    /**
     * 浏览记录
     */
    @GET("viewhistory/list")
    Call<List<CourseHistoryEn>> listViewHistory(@Query("index") int index, @Query("size") int size);

    /**
     * 分类名称列表
     */
    @GET("classification/list_names")
    Call<ClassificationNameEn> listClassificationNames(@Query("index") int index, @Query("size") int size);

    /**
     * 获取话题组列表
     */
    @GET("topic-group/get-simple-topic-group-by-page")
    Call<List<TopicGroupEn>> listTopicGroupsSimple(@Query("last_item_id") long lastItemId, @Query("page_size") int pageSize);

    /**
     * Lists topics in one group with cursor paging: last_item_id names the last topic already
     * loaded and page_size caps the batch. The cursor is a primitive long, so it is always sent
     * and cannot be left out the way a null boxed Long (as in listQuestionsByAuthor) is. Which
     * value starts the first page is not defined here.
     */
    @GET("topic/get-topic-info-by-page")
    Call<List<TopicEn>> listTopicsByGroup(@Query("topic_group_id") long groupId, @Query("last_item_id") long lastItemId, @Query("page_size") int pageSize);

    /**
     * 管理的话题组
     */
    @GET("topic-group/get-managed-topic-group-list")
    Call<List<TopicGroupEn>> listManagedTopicGroups(@Query("user_id") long userId, @Query("page_index") long pageIndex, @Query("page_size") int pageSize);

    /**
     * Takes no query, path or body arguments, so the request identifies no user; the result is a
     * single TopicGroupEn, unlike the list returned by the other group queries. Its id can be
     * passed to getTopicGroup or listTopicsByGroup.
     */
    @GET("topic-group/user-first-topic-group")
    Call<TopicGroupEn> getFirstUserTopicGroup();

    /**
     * Fetches one group as TopicGroupDetailEn, a richer type than the TopicGroupEn items from
     * listTopicGroupsSimple and listManagedTopicGroups, whose ids it accepts as topic_group_id.
     */
    @GET("topic-group/get-topic-group")
    Call<TopicGroupDetailEn> getTopicGroup(@Query("topic_group_id") long id);

    /**
     * Home-page statistics keyed by visitor_user_id, the same parameter name
     * listSharedTopicsByUser uses. Both send it as a plain long query value with no encoding
     * concerns.
     */
    @GET("topic-group/get-home-page-statistics-info")
    Call<TopicGroupStatisticsEn> getTopicGroupHomeStatistics(@Query("visitor_user_id") long visitorUserId);

    /**
     * 用户的话题
     */
    @GET("topic/get-topic-info-by-user")
    Call<List<TopicEn>> listTopicsByUser(@Query("user_id") long userId, @Query("page_index") int pageIndex, @Query("page_size") int pageSize);

    /**
     * Pages by page number (page_index with page_size) rather than by the last_item_id cursor used
     * by listTopicsByGroup. Skipping or repeating items therefore depends on the caller stepping
     * page_index by one per request while keeping page_size fixed. Whether numbering starts at
     * zero or one is not set here.
     */
    @GET("topic/get-share-topic-info-by-user")
    Call<List<TopicEn>> listSharedTopicsByUser(@Query("visitor_user_id") long visitorUserId, @Query("page_index") int pageIndex, @Query("page_size") int pageSize);

    /**
     * 查看话题详情
     */
    @GET("topic/get-topic-info")
    Call<TopicEn> getTopic(@Query("topic_id") long id);

    /**
     * Cursor paging over a topic's comments: pass the id of the last comment already shown in
     * last_item_id to fetch the next page_size comments. A new comment can be posted through
     * publishTopicComment; this call only reads.
     */
    @GET("topic-comment/get-comment-by-page")
    Call<List<TopicCommentEn>> listTopicComments(@Query("topic_id") long topicId, @Query("last_item_id") long lastItemId, @Query("page_size") int pageSize);

    /**
     * Lists users who liked a topic, paged by page_index and page_size. This differs from the
     * comment list above, which uses a cursor, so the two cannot share one paging helper without
     * handling both styles.
     */
    @GET("topic/get-like-user")
    Call<List<TopicLikeUserEn>> listTopicLikeUsers(@Query("topic_id") long topicId, @Query("page_index") int pageIndex, @Query("page_size") int pageSize);

    /**
     * 温故知新
     */
    @GET("knowledge/class")
    Call<KnowledgeClassEn> getKnowledgeClasses();

    /**
     * The id is an int, unlike most other ids in this interface, which are long. Retrofit converts
     * it with String.valueOf, so 42 becomes knowledge/detail/42. An id above Integer.MAX_VALUE
     * cannot be expressed through this method.
     */
    @GET("knowledge/detail/{id}")
    Call<KnowledgeDetailEn> getKnowledgeDetail(@Path("id") int id);

    /**
     * Returns the whole navigation classification list in one response, since no paging parameters
     * are sent. For a paged view, listClassificationNames takes index and size.
     */
    @GET("classification/navigation_list")
    Call<List<NavigationClassEn>> listNavigationClassifications();

    /**
     * 查询热搜词
     */
    @GET("qa/search/top")
    Call<List<String>> listQaHotSearchWords();

    /**
     * The query is marked encoded, so Retrofit inserts it into the URL as given and does not
     * percent-encode it. The caller must encode it first: a raw "a&b" would reach the server as
     * query=a plus a separate parameter b, and spaces or non-ASCII text can yield an invalid URL.
     * searchQaCourses leaves encoding to Retrofit, so the two search calls expect differently
     * prepared strings.
     */
    @GET("qa/search/question")
    Call<List<LGProblemEn>> searchQaQuestions(@Query(value = "query", encoded = true) String query, @Query("index") int index, @Query("cnt") int cnt);

    /**
     * Same encoding rule as searchQaQuestions: the caller percent-encodes the query before passing
     * it. The index and cnt pair pages the results, and each item is a ProblemAndAnswerEn, not the
     * bare LGProblemEn returned by the question search.
     */
    @GET("qa/search/answer")
    Call<List<ProblemAndAnswerEn>> searchQaAnswers(@Query(value = "query", encoded = true) String query, @Query("index") int index, @Query("cnt") int cnt);

    /**
     * Loads a single question by id; the same id is what deleteQuestion, followQuestion and
     * listQaAnswers take as their question key.
     */
    @GET("question/get")
    Call<LGProblemEn> getQuestion(@Query("id") long id);

    /**
     * Offset paging over a question's answers with index and cnt. The answer ids returned here
     * feed listQaComments, addQaAnswerLike and deleteQaAnswer.
     */
    @GET("qa/answer/list")
    Call<List<LGAnswerEn>> listQaAnswers(@Query("question_id") long questionId, @Query("index") int index, @Query("cnt") int cnt);

    /**
     * Each map entry becomes one query parameter, and with encoded set, keys and values are copied
     * into the URL unescaped, so the caller must percent-encode them. Retrofit rejects a null key
     * or value in a query map with an IllegalArgumentException when the request is built.
     * Parameter order follows the map's iteration order, and the accepted key names are not fixed
     * by this interface.
     */
    @GET("qa/answer/listByAuthorId")
    Call<List<LGAnswerEn>> listQaAnswersByAuthor(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * Works like listQaAnswersByAuthor: a caller-built map of already encoded String parameters,
     * converted to CommentEn items. Any paging keys must be placed in the map, because none are
     * declared here.
     */
    @GET("qa/comment/listByAuthorId")
    Call<List<CommentEn>> listQaCommentsByAuthor(@QueryMap(encoded = true) Map<String, String> body);

    /**
     * Values are Longs, and Retrofit writes them with toString, so numbers need no escaping. Keys
     * are still inserted unencoded. A null value fails when the request is built, as with any
     * query map.
     */
    @GET("personalSpace/message/list")
    Call<List<PersonalMessageEn>> listPersonalMessages(@QueryMap(encoded = true) Map<String, Long> body);

    /**
     * 话题通知-评论列表
     */
    @GET("topic-notice/comment/list")
    Call<List<MessageNotice>> listTopicNoticeComments(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    /**
     * 话题通知-最新评论
     */
    @GET("topic-notice/comment/list/newest")
    Call<List<MessageNotice>> listNewestTopicNoticeComments(@Query("page_count") int pageCount);

    /**
     * 话题通知-点赞列表
     */
    @GET("topic-notice/like/list")
    Call<List<MessageNotice>> listTopicNotices(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    /**
     * 话题通知-最新点赞
     */
    @GET("topic-notice/like/list/newest")
    Call<List<MessageNotice>> listHotTopicNoticeLikes(@Query("page_count") int pageCount);

    /**
     * 是否有新消息
     */
    @GET("topic-notice/has-un-read")
    Call<NoticeCountEn> hasUnreadTopicNotice();

    /**
     * The body map is serialized by the converter configured on the Retrofit instance. Values are
     * typed Object, so the compiler checks neither the key names nor the value types. The same
     * open map shape is used by changeTopicStatus and changeTopicCommentStatus.
     */
    @POST("topic/change-topic-stick")
    Call<Void> changeTopicStick(@Body Map<String, Object> body);

    /**
     * Unlike the neighbouring topic updates, the body values are Integers, so every flag or id in
     * this request must fit an int. Void means only the HTTP status reports the result.
     */
    @POST("topic/set-topic-like-status")
    Call<Void> setTopicLikeStatus(@Body Map<String, Integer> body);

    /**
     * Posts a free-form body map for a topic's status. Which keys and values the server accepts is
     * not defined here, so callers must agree on them with the endpoint.
     */
    @POST("topic/change-topic-status")
    Call<Void> changeTopicStatus(@Body Map<String, Object> body);

    /**
     * Same pattern as changeTopicStatus, but for a single comment under topic-comment; the body
     * keys are left to the caller.
     */
    @POST("topic-comment/change-comment-status")
    Call<Void> changeTopicCommentStatus(@Body Map<String, Object> body);

    /**
     * Sends registration fields as a String-to-String JSON-style body through the configured
     * converter and returns a TenantRegisterEn. getTenantInfo takes a tenant code as a query
     * parameter, while this call carries all of its data in the body.
     */
    @POST("tenant/user-register")
    Call<TenantRegisterEn> registerTenantUser(@Body Map<String, String> body);

    /**
     * 获取选修课程分类列表
     */
    @GET("optional-course/classification/list")
    Call<List<ClassificationEn>> listOptionalCourseClassifications(@Query("index") int index, @Query("size") int size);

    /**
     * 杂志 - 设置Favor
     */
    @GET("magazine/favor/add")
    Call<Void> addMagazineFavor(@Query("volume_id") long volumeId);

    /**
     * 杂志 - 取消Favor
     */
    @GET("magazine/favor/cancel")
    Call<Void> cancelMagazineFavor(@Query("volume_id") long volumeId);

    /**
     * 获取杂志详情
     */
    @GET("magazine/vol/detail")
    Call<MagazineReadEn> getMagazineVolumeDetail(@Query("magazine_id") long magazine_id, @Query("volume_id") long volumeId);
}
