/*
 * Sends each learning-service request (live lectures, courses, exams, Q&A, topics, magazines,
 * knowledge, study plans, training classes) as an asynchronous ElnApi call and reports the outcome
 * to observers through notifyObserver under an action string. Most methods go through the private
 * post helper, which hands the call, this manager, the action and a payload lambda to
 * ApiCallback.post; the lambda turns the response body into what observers get, often an Object[]
 * that echoes the request's ids or page. The other methods build an ApiResponse before the call,
 * put the request's ids in its extras, and enqueue a callback from courseCallback, nodeCallback,
 * quizCallback or resultCallback, which stores the body in data and notifies on success or
 * failure. Image uploads run one after another, each callback starting the next and growing one
 * shared list. The only state the methods share is the ElnApi proxy built in the constructor.
 */
package com.jalvidor.base.manager;

import android.net.Uri;

import com.jalvidor.base.common.entity.InviteRequest;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.entity.CourseSchemaEn;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.entity.EvaluationRequestEn;
import com.jalvidor.base.common.entity.SceneCommitData;
import com.jalvidor.base.common.entity.TenantInfoEn;
import com.jalvidor.base.common.entity.TenantRegisterEn;
import com.jalvidor.base.common.entity.TopicDraft;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.common.entity.ReplyRequest;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.common.entity.TopicGroupDetailEn;
import com.jalvidor.base.common.entity.TopicGroupEn;
import com.jalvidor.base.common.entity.TopicLikeUserEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.http.ApiCallback;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.ui.course.entity.ExerciseDataEn;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.course.entity.CourseEvaluateEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseSceneEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.entity.CourseHistoryEn;
import com.jalvidor.base.ui.entity.ExamDetailEn;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.base.ui.entity.ExamRecordEn;
import com.jalvidor.base.ui.entity.LearnedCourseEn;
import com.jalvidor.base.ui.entity.LiveBannerEn;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.entity.LiveDetailEn;
import com.jalvidor.base.ui.entity.LiveItem;
import com.jalvidor.base.ui.entity.Plan;
import com.jalvidor.base.ui.entity.SolutionDetailEn;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.BusinessManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.jalvidor.base.ui.entity.KnowledgeQueryEn;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.common.entity.Classification;
import com.jalvidor.base.common.entity.QuestionAddEn;
import com.jalvidor.base.common.entity.QaAnswerAddEn;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionAddEn;
import com.jalvidor.base.ui.lg.entity.CommentDraftEn;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.common.entity.ApiError;
import com.jalvidor.base.ui.entity.PageInfo;
import com.jalvidor.base.ui.entity.SignInfoEn;
import com.jalvidor.base.ui.entity.TaskDetailEn;
import com.jalvidor.lib.util.GsonUtil;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The learning services (ElnApi). Each request reports through notifyObserver under its ElnApi
 * path (or an ACT_* key where ResponseDispatcher names one), with the payload ResponseDispatcher
 * reads for that path.
 */
public class QaManager extends BusinessManager {

    /**
     * Retrofit proxy that every request in this class goes through; it is set once in the
     * constructor and never replaced.
     */
    private ElnApi api;

    /**
     * Builds the proxy on AppConfig.baseUrl through RequestFactory, so every ElnApi path used
     * below resolves against that base URL.
     */
    public QaManager(AppRuntime2 runtime) {
        api = RequestFactory.createRetrofit(AppConfig.baseUrl).create(ElnApi.class);
    }

    /**
     * 我的学习任务-未完成数量 (answer {"count": n})
     */
    public void refresh() {
        // ApiCallback is built with false here, unlike the other callbacks in this class; what
        // that flag changes is decided inside ApiCallback.
        api.getUnfinishedTaskCount().enqueue(new ApiCallback<Map<String, Integer>>(false) {
            @Override
            public void onSuccess(Call<Map<String, Integer>> call, Response<Map<String, Integer>> response, int code) {
                // A missing "count" key becomes 0, so observers always get an Integer. For
                // example, {"count": 3} notifies 3 and {} notifies 0.
                Integer count = response.body().get("count");
                notifyObserver(true, "myTask/getUnFinishedTaskCount", count == null ? 0 : count);
            }

            @Override
            public void onError(Call<Map<String, Integer>> call, Throwable t, Response<Map<String, Integer>> response, int code) {
                // On failure observers still get an Integer, 0, and only the false flag tells them
                // it is not a real count.
                notifyObserver(false, "myTask/getUnFinishedTaskCount", 0);
            }
        });
    }

    /**
     * 获取直播列表, page by page from 1
     */
    public void requestLiveList(int page, int size) {
        // The result helper wraps the body in an ApiResponse, so observers read the lives from
        // data, with every other field left at its default.
        post(api.listLives(page, size), "live", body -> result(body));
    }

    /**
     * 获取直播banner
     */
    public void requestLiveBanners() {
        // Goes straight to the five-argument ApiCallback.post with false, so it does not pass
        // through the private post helper, which uses the four-argument form.
        ApiCallback.post(api.listLiveBanners(), this, "live/banner", false, body -> result(body));
    }

    /**
     * 直播-按类型列表 ("meeting", "live" or "open"), 20 a page from index 1. The extras carry index
     * and type; isEnd is set when a page comes back short.
     */
    public void requestLiveList(int index, String type) {
        // One page size serves both the request and the end-of-list test below, so the two cannot
        // drift apart.
        final int size = 20;
        // The ApiResponse is created before the call so that index and type reach observers on
        // success and on error alike, letting a screen match each reply to the page and tab it
        // asked for.
        final ApiResponse<List<LiveItem>> result = new ApiResponse<>();
        result.extras.putInt("index", index);
        result.extras.putString("type", type);
        api.listLivesByType(index, size, type).enqueue(new ApiCallback<List<LiveItem>>() {
            @Override
            public void onSuccess(Call<List<LiveItem>> call, Response<List<LiveItem>> response, int code) {
                result.data = response.body();
                // A short or missing page ends the list. For example, with size 20, a reply of 12
                // items gives isEnd true and a reply of 20 gives false, so a list with exactly 20
                // items takes one more request that comes back empty.
                result.isEnd = result.data == null || result.data.size() < size;
                notifyObserver(true, "lives", result);
            }

            @Override
            public void onError(Call<List<LiveItem>> call, Throwable t, Response<List<LiveItem>> response, int code) {
                // On failure data stays null and isEnd keeps its default value. Only index and
                // type in extras identify the request.
                notifyObserver(false, "lives", result);
            }
        });
    }

    /**
     * 获取直播详情; statusCode holds the HTTP code of a failure.
     */
    public void getLiveDetail(long id) {
        // statusCode is written only in onError, so on success it keeps its default value.
        final ApiResponse<LiveDetailEn> result = new ApiResponse<>();
        api.getLive(id).enqueue(new ApiCallback<LiveDetailEn>() {
            @Override
            public void onSuccess(Call<LiveDetailEn> call, Response<LiveDetailEn> response, int code) {
                result.data = response.body();
                notifyObserver(true, "live/{id}", result);
            }

            @Override
            public void onError(Call<LiveDetailEn> call, Throwable t, Response<LiveDetailEn> response, int code) {
                // The code ApiCallback reports for the failure is kept so the observer can tell
                // one kind of failure from another.
                result.statusCode = code;
                notifyObserver(false, "live/{id}", result);
            }
        });
    }

    /**
     * 获取直播历史, page by page from 1
     */
    public void getLiveHistory(int page, int size) {
        post(api.listLiveHistory(page, size), "live/history", body -> result(body));
    }

    /**
     * 进入直播: the room of a live lecture (liveId null: its current session)
     */
    public void enterLive(long id, Long liveId) {
        // liveId is passed through unchanged, and a null selects the current session as described
        // above. Observers get only the body wrapped by result, not the ids they asked for.
        post(api.getLiveUrl(id, liveId), "live/{id}/url", body -> result(body));
    }

    /**
     * 观看回放: the room of a lecture's recording (liveId null: its latest session)
     */
    public void enterLiveRecord(long id, Long liveId) {
        // Same shape as enterLive, but it calls the recording endpoint and uses its own action, so
        // observers of the two calls stay apart.
        post(api.getLiveRecord(id, liveId), "live/{id}/record", body -> result(body));
    }

    /**
     * 企业用户自助注册
     */
    public void registerTenantUser(Map<String, String> fields) {
        // The field map is sent as the server expects it; no keys are added or checked here.
        post(api.registerTenantUser(fields), "tenant/user-register", body -> result(body));
    }

    /**
     * 发布话题: the draft with the ids of its uploaded attachments
     */
    public void publishTopic(TopicDraft draft) {
        // A fresh, empty ApiResponse is used, so observers get no id of the draft, only the
        // success flag and the Void body in data.
        api.publishTopic(draft).enqueue(resultCallback("topic/publish-topic", new ApiResponse<Void>()));
    }

    /**
     * 获取企业信息
     */
    public void getTenantInfo(String tenantCode) {
        // Like requestLiveBanners, this passes false to the five-argument ApiCallback.post rather
        // than going through post.
        ApiCallback.post(api.getTenantInfo(tenantCode), this, "tenant/get-tenant-info", false, body -> result(body));
    }

    /**
     * Course requests answer under their ElnApi path with the ids in extras (planId, solutionId,
     * courseId as long) and the HTTP code as statusCode, as CourseDetailActivity reads them.
     */
    private <T> ApiCallback<T> courseCallback(final String action, long planId, long solutionId, long courseId) {
        // Each call gets its own ApiResponse, and both anonymous methods write into it. Reusing a
        // callback for a second request would overwrite the first request's data.
        final ApiResponse<T> result = new ApiResponse<>();
        result.extras.putLong("planId", planId);
        result.extras.putLong("solutionId", solutionId);
        result.extras.putLong("courseId", courseId);
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(Call<T> call, Response<T> response, int code) {
                result.data = response.body();
                // The HTTP code goes into extras under "statusCode" on both paths. getLiveDetail
                // and getSolutionDetail use the statusCode field instead, so a reader must know
                // which of the two a given action uses.
                result.extras.putInt("statusCode", code);
                notifyObserver(true, action, result);
            }

            @Override
            public void onError(Call<T> call, Throwable t, Response<T> response, int code) {
                result.extras.putInt("statusCode", code);
                notifyObserver(false, action, result);
            }
        };
    }

    /**
     * 课程-摘要
     */
    public void requestCourseInfo(long planId, long solutionId, long courseId) {
        // The explicit type witness ties the callback's T to the body type of getCourseInfo, so
        // data holds a CourseInfoEn.
        api.getCourseInfo(planId, solutionId, courseId).enqueue(this.<CourseInfoEn>courseCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}", planId, solutionId, courseId));
    }

    /**
     * 课程-章节
     */
    public void requestTrainAndChapter(long planId, long solutionId, long courseId) {
        // Same course callback; only the ElnApi call, the body type and the action differ.
        api.getCourseChapters(planId, solutionId, courseId).enqueue(this.<CourseTrainAndChapterEn>courseCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/chapter", planId, solutionId, courseId));
    }

    /**
     * 课程-考核
     */
    public void requestChallenge(long planId, long solutionId, long courseId) {
        // Same course callback, used for the course assessment.
        api.getCourseAssessment(planId, solutionId, courseId).enqueue(this.<CourseChallengeEn>courseCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/assessment", planId, solutionId, courseId));
    }

    /**
     * 课程-完成课程: takes over the completion the course (or solution) has in completedInPlan.
     */
    public void requestCompleteCourse(long planId, long solutionId, long courseId, Plan completedInPlan) {
        // The body is {"completed_in_plan": completedInPlan}, serialised by the Retrofit
        // converter. A null plan is put into the map as it is.
        Map<String, Plan> body = new HashMap<>();
        body.put("completed_in_plan", completedInPlan);
        api.completeCourse(planId, solutionId, courseId, body).enqueue(this.<CourseCompleteEn>courseCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/complete", planId, solutionId, courseId));
    }

    /**
     * 课程-练习场景 (one page of the scene records)
     */
    public void requestCourseScenes(long planId, long solutionId, long courseId, int index) {
        // Pages hold 20 scene records. index is sent to the server but not put into extras, so
        // observers get the three ids and no page number.
        api.listCourseScenes(planId, solutionId, courseId, index, 20).enqueue(this.<List<CourseSceneEn>>courseCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/scene", planId, solutionId, courseId));
    }

    /**
     * 课程-获取节点 (its url and break-point exercises); extras also carry "nodeId".
     */
    public void requestCourseNode(long planId, long solutionId, long courseId, long nodeId) {
        // nodeCallback adds nodeId and then uses resultCallback, so unlike courseCallback it
        // records no statusCode for either outcome.
        api.getCourseNode(planId, solutionId, courseId, nodeId).enqueue(this.<ExerciseDataEn>nodeCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/node/{nodeID}", planId, solutionId, courseId, nodeId));
    }

    /**
     * 课程-更新章节阅读状态: the node is read; extras also carry "nodeId".
     */
    public void submitChapterRead(long planId, long solutionId, long courseId, long nodeId) {
        // The body always carries {"is_read": true}; this method only marks a node as read and
        // never sets it back to unread.
        Map<String, Boolean> body = new HashMap<>();
        body.put("is_read", true);
        api.updateChapterNode(planId, solutionId, courseId, nodeId, body).enqueue(this.<ChapterReadEn>nodeCallback(
                "plan/{planID}/solution/{solutionID}/course/{courseID}/chapter-node/{nodeID}", planId, solutionId, courseId, nodeId));
    }

    /**
     * Puts the three course ids and nodeId into extras as longs and reuses resultCallback. The
     * action string keeps node replies apart from the other course actions.
     */
    private <T> ApiCallback<T> nodeCallback(final String action, long planId, long solutionId, long courseId, long nodeId) {
        final ApiResponse<T> result = new ApiResponse<>();
        result.extras.putLong("planId", planId);
        result.extras.putLong("solutionId", solutionId);
        result.extras.putLong("courseId", courseId);
        result.extras.putLong("nodeId", nodeId);
        return resultCallback(action, result);
    }

    /**
     * 课程-更新学习状态: adds the elective course to the plan or quits it; answers {planId, courseId}.
     */
    public void addCourseToPlan(final long planId, final long courseId, boolean add) {
        // The body is {"is_arranged": add}. The payload ignores the answer and returns {planId,
        // courseId}, so observers learn which course changed but must remember for themselves
        // whether it was added or quit.
        Map<String, Boolean> body = new HashMap<>();
        body.put("is_arranged", add);
        post(api.updatePlanCourse(planId, courseId, body), "plan/{planID}/course/{courseID}", answer -> new Object[]{planId, courseId});
    }

    /**
     * 收藏课程; extras "favour" holds the state asked for.
     */
    public void setCourseFavor(boolean favor, long planId, long solutionId, long courseId) {
        // The requested state goes in as {"is_favor": favor}. The same flag is echoed in extras
        // under "favour", spelt differently from the request key.
        Map<String, Boolean> body = new HashMap<>();
        body.put("is_favor", favor);
        final ApiResponse<Void> result = new ApiResponse<>();
        result.extras.putLong("planId", planId);
        result.extras.putLong("solutionId", solutionId);
        result.extras.putLong("courseId", courseId);
        result.extras.putBoolean("favour", favor);
        // The payload ignores the answer and returns the prepared ApiResponse, so data stays null
        // and observers read everything from extras.
        post(api.favorCourse(planId, solutionId, courseId, body), "plan/{planID}/solution/{solutionID}/course/{courseID}/favor", answer -> result);
    }

    /**
     * 课程点赞; extras "like" holds the state asked for.
     */
    public void setCourseLike(boolean like, long planId, long courseId) {
        // setCourseLike is built the same way as setCourseFavor, but it sends no solutionId and
        // puts no solutionId in extras.
        Map<String, Boolean> body = new HashMap<>();
        body.put("is_like", like);
        final ApiResponse<Void> result = new ApiResponse<>();
        result.extras.putLong("planId", planId);
        result.extras.putLong("courseId", courseId);
        result.extras.putBoolean("like", like);
        // The payload again ignores the answer; observers read the planId, courseId and "like"
        // flag from extras.
        post(api.likeCourse(planId, courseId, body), "plan/{planID}/course/{courseID}/like", answer -> result);
    }

    /**
     * 上传场景图片, one after the other; answers the uploaded photos once all are sent.
     */
    public void uploadSceneImages(Set<Uri> images) {
        // The Set is copied into a list so that the upload loop can pick images by position. The
        // Set's iteration order decides the upload order and the order of the resulting photos.
        uploadImages(new ArrayList<>(images), new ApiResponse<List<UploadPhoto>>(), "scene/upload_image", part -> api.uploadSceneImage(part));
    }

    /**
     * 上传问题/回答图片 one after the other; extras carry the type (0 question, 1 answer).
     */
    public void uploadPhotos(Set<Uri> images, int type) {
        // type is stored before the first upload, so it reaches observers whether the chain
        // finishes or fails.
        ApiResponse<List<UploadPhoto>> result = new ApiResponse<>();
        result.extras.putInt("type", type);
        uploadImages(new ArrayList<>(images), result, "question/upload", part -> api.uploadQuestionPhoto(part));
    }

    /**
     * Lets one upload loop serve different endpoints: each caller supplies the ElnApi method that
     * sends one multipart part.
     */
    private interface Upload {
        Call<UploadPhoto> send(MultipartBody.Part part);
    }

    /**
     * Uploads one image per call and starts the next from the success callback, using the size of
     * the list of uploaded photos as the position. With three images: the first call sees 0
     * uploaded and sends image 0, its success adds one photo and calls again to send image 1, and
     * after the third success the size 3 equals the image count and observers are notified with
     * true.
     */
    private void uploadImages(final List<Uri> images, final ApiResponse<List<UploadPhoto>> result, final String action, final Upload upload) {
        // Only the first call of a chain finds data null. Every later recursive call reuses the
        // same list, which is how progress carries from one call to the next.
        if (result.data == null) {
            result.data = new ArrayList<>();
        }
        final List<UploadPhoto> uploaded = result.data;
        // This is the end of the recursion. An empty Set gets here on the first call and notifies
        // success with an empty list without sending anything.
        if (uploaded.size() == images.size()) {
            notifyObserver(true, action, result);
            return;
        }
        // The file is opened from the Uri's path, so each Uri has to name a file on the device for
        // the upload to find its bytes.
        File file = new File(images.get(uploaded.size()).getPath());
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
        upload.send(MultipartBody.Part.createFormData("file", file.getName(), image)).enqueue(new ApiCallback<UploadPhoto>() {
            @Override
            public void onSuccess(Call<UploadPhoto> call, Response<UploadPhoto> response, int code) {
                // The body is appended whatever it holds; each success, even one with a null body,
                // counts toward the total that ends the chain.
                uploaded.add(response.body());
                uploadImages(images, result, action, upload);
            }

            @Override
            public void onError(Call<UploadPhoto> call, Throwable t, Response<UploadPhoto> response, int code) {
                // The first failure ends the chain. Observers get the photos uploaded so far in
                // data, and the remaining images are not sent.
                notifyObserver(false, action, result);
            }
        });
    }

    /**
     * 课程-上报场景; extras carry the content sent, and on an error the status and body.
     */
    public void postCourseScene(long planId, long solutionId, long courseId, SceneCommitData data) {
        // The ids and the content sent go into extras before the call, so a failed post still
        // carries the text it tried to submit.
        final ApiResponse<CourseSceneResultEn> result = new ApiResponse<>();
        result.extras.putLong("planId", planId);
        result.extras.putLong("solutionId", solutionId);
        result.extras.putLong("courseId", courseId);
        result.extras.putString("content", data.content);
        api.postCourseScene(planId, solutionId, courseId, data).enqueue(new ApiCallback<CourseSceneResultEn>() {
            @Override
            public void onSuccess(Call<CourseSceneResultEn> call, Response<CourseSceneResultEn> response, int code) {
                result.data = response.body();
                // Both outcomes are reported under the ACT_POST_COURSE_SCENE key rather than the
                // ElnApi path.
                notifyObserver(true, "ACT_POST_COURSE_SCENE", result);
            }

            @Override
            public void onError(Call<CourseSceneResultEn> call, Throwable t, Response<CourseSceneResultEn> response, int code) {
                // Only the failure path records statusCode, so on success that extras key is
                // absent.
                result.extras.putInt("statusCode", code);
                try {
                    // The raw error body is kept as a string for the observer to parse. A null
                    // response stores null, and an IOException while reading leaves "errorData"
                    // unset; the exception is only printed.
                    result.extras.putString("errorData", response == null ? null : response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notifyObserver(false, "ACT_POST_COURSE_SCENE", result);
            }
        });
    }

    /**
     * 课程-获取大纲: answers {CourseSchemaEn, planId, courseId}.
     */
    public void requestCourseSchema(final long planId, final long courseId) {
        // The payload packs the body with the ids, so observers can drop a schema that belongs to
        // another course.
        post(api.getCourseSchema(planId, courseId), "plan/{planID}/course/{courseID}/schema", body -> new Object[]{body, planId, courseId});
    }

    /**
     * 课程-更新大纲状态: the outline is recalled; answers {ChapterReadEn, planId, courseId}.
     */
    public void submitCourseSchema(final long planId, final long courseId) {
        Map<String, Boolean> body = new HashMap<>();
        body.put("is_read", true);
        // Sends {"is_read": true} and reports under ACT_PUT_COURSE_MEMORY_SCHEMA. The answer goes
        // first and the ids follow, the same order as requestCourseSchema.
        post(api.updateCourseSchema(planId, courseId, body), "ACT_PUT_COURSE_MEMORY_SCHEMA", answer -> new Object[]{answer, planId, courseId});
    }

    /**
     * 我学完的课程, 20 month groups a page from 1: answers {page, list}.
     */
    public void loadLearnedCourses(final int page) {
        // The first element is the page that was asked for, and the body is copied into an
        // ArrayList. A null body stays null, so observers get {page, null}.
        post(api.listLearnedCourses(page, 20), "plan/course/learned", body -> new Object[]{page, body == null ? null : new ArrayList<>(body)});
    }

    /**
     * 浏览记录, 20 a page from 1: answers {page, list}.
     */
    public void loadViewHistory(final int page) {
        api.listViewHistory(page, 20).enqueue(new ApiCallback<List<CourseHistoryEn>>() {
            @Override
            public void onSuccess(Call<List<CourseHistoryEn>> call, Response<List<CourseHistoryEn>> response, int code) {
                // list copies the body into a new ArrayList and keeps a null body as null.
                notifyObserver(true, "viewhistory/list", new Object[]{page, list(response.body())});
            }

            @Override
            public void onError(Call<List<CourseHistoryEn>> call, Throwable t, Response<List<CourseHistoryEn>> response, int code) {
                // On failure observers get a one-element array holding only the page, so they must
                // check the array's length before reading the list.
                notifyObserver(false, "viewhistory/list", new Object[]{page});
            }
        });
    }

    /**
     * 获取解决方案详情; statusCode holds the HTTP code.
     */
    public void getSolutionDetail(String planId, String solutionId) {
        // Unlike getLiveDetail, statusCode is written on both paths, so it always holds the code
        // of this request.
        final ApiResponse<SolutionDetailEn> result = new ApiResponse<>();
        api.getSolutionDetail(planId, solutionId).enqueue(new ApiCallback<SolutionDetailEn>() {
            @Override
            public void onSuccess(Call<SolutionDetailEn> call, Response<SolutionDetailEn> response, int code) {
                result.data = response.body();
                result.statusCode = code;
                notifyObserver(true, "plan/{planID}/solution/{solutionID}", result);
            }

            @Override
            public void onError(Call<SolutionDetailEn> call, Throwable t, Response<SolutionDetailEn> response, int code) {
                result.statusCode = code;
                notifyObserver(false, "plan/{planID}/solution/{solutionID}", result);
            }
        });
    }

    /**
     * 评估列表 of one course
     */
    public void loadCourseEvaluations(String courseId) {
        // Asks for the evaluations of a course: biz_id carries the course id and type_code is
        // "course".
        Map<String, String> body = new HashMap<>();
        body.put("biz_id", courseId);
        body.put("type_code", "course");
        // The list is copied and a null body stays null. loadTrainingEvaluations reports under the
        // same action, so an observer of evaluation/list gets replies from both methods.
        post(api.listEvaluations(body), "evaluation/list", answer -> answer == null ? null : new ArrayList<>(answer));
    }

    /**
     * 评估: answers {EvaluationEn, target id, target type}.
     */
    public void addEvaluation(final EvaluationRequestEn request) {
        // targetId is converted with Long.valueOf before the call, so the payload can echo it as a
        // Long next to request.type_code.
        final Long targetId = Long.valueOf(request.biz_id);
        post(api.addEvaluation(request), "evaluation/add", body -> new Object[]{body, targetId, request.type_code});
    }

    /**
     * Exam requests answer under their ElnApi path with the ids in extras (planId, solutionId,
     * quizId as String).
     */
    private <T> ApiCallback<T> quizCallback(final String action, String planId, String solutionId, String quizId) {
        // Same idea as courseCallback but with String ids and no statusCode, because quizCallback
        // goes through resultCallback.
        final ApiResponse<T> result = new ApiResponse<>();
        result.extras.putString("planId", planId);
        result.extras.putString("solutionId", solutionId);
        result.extras.putString("quizId", quizId);
        return resultCallback(action, result);
    }

    /**
     * 考试 - 获取基础详情
     */
    public void requestExamDetail(String planId, String solutionId, String quizId) {
        api.getExamDetail(planId, solutionId, quizId).enqueue(this.<ExamDetailEn>quizCallback(
                "plan/{planID}/solution/{solutionID}/quiz/{quizID}", planId, solutionId, quizId));
    }

    /**
     * 考试-获取考试记录 (the first 20)
     */
    public void requestExamRecords(String planId, String solutionId, String quizId) {
        // Always asks for the first page with a page size of 20; there is no way to page further
        // from here.
        api.listExamRecords(planId, solutionId, quizId, 1, 20).enqueue(this.<ExamRecordEn>quizCallback(
                "plan/{planID}/solution/{solutionID}/quiz/{quizID}/record", planId, solutionId, quizId));
    }

    /**
     * 考试-获取成绩排名 (the top 5)
     */
    public void requestExamRank(String planId, String solutionId, String quizId) {
        // The rank size is sent as the string "5", so at most five rankings are asked for.
        api.getExamRank(planId, solutionId, quizId, "5").enqueue(this.<ExamRankEn>quizCallback(
                "plan/{planID}/solution/{solutionID}/quiz/{quizID}/rank", planId, solutionId, quizId));
    }

    /**
     * 考试最优练习: the best attempt becomes the exam's result.
     */
    public void commitBestScore(String planId, String solutionId, String quizId) {
        // The ElnApi call and the action string name different things, but only the action decides
        // which observers hear the reply. The body type is Void, so data stays null.
        api.resetQuizExercise(planId, solutionId, quizId).enqueue(this.<Void>quizCallback(
                "plan/{planID}/solution/{solutionID}/quiz/{quizID}/exercise/optimum", planId, solutionId, quizId));
    }

    /**
     * 关注问题
     */
    public void followQuestion(long questionId) {
        // The payload ignores the answer and returns questionId boxed as a Long, so observers know
        // which question's follow state changed.
        post(api.followQuestion(questionId), "question/follow/add", answer -> questionId);
    }

    /**
     * 取消关注问题
     */
    public void unfollowQuestion(long questionId) {
        // Mirrors followQuestion under its own action, so observers tell follow and unfollow apart
        // by action.
        post(api.unfollowQuestion(questionId), "question/follow/delete", answer -> questionId);
    }

    /**
     * 删除问题
     */
    public void deleteQuestion(long questionId) {
        // As with follow, observers get only the question id back.
        post(api.deleteQuestion(questionId), "question/delete", answer -> questionId);
    }

    /**
     * 举报问题
     */
    public void reportQuestion(long questionId) {
        // As with follow, observers get only the question id back.
        post(api.reportQuestion(questionId), "question/report", answer -> questionId);
    }

    /**
     * 点赞 (the observers get {answerId, 1})
     */
    public void likeAnswer(long questionId, final long answerId) {
        // Only answerId goes to the server. The long[] payload lets one handler serve both
        // actions: the second element 1 means liked.
        ApiCallback.post(api.addQaAnswerLike(answerId), this, "qa/answer/like/add", false, answer -> new long[]{answerId, 1});
    }

    /**
     * 取消点赞 (the observers get {answerId, 0})
     */
    public void unlikeAnswer(long questionId, final long answerId) {
        // The second element is 0 here, matching likeAnswer's 1, so a shared handler can set the
        // like state from the array.
        ApiCallback.post(api.cancelQaAnswerLike(answerId), this, "qa/answer/like/delete", false, answer -> new long[]{answerId, 0});
    }

    /**
     * 查询评论: the page of an answer's comments after lastCommentId; the observers get
     * {answerId, comments}.
     */
    public void getMoreComments(final long answerId, long lastCommentId) {
        // lastCommentId is the cursor, with 20 comments a page. answerId is echoed so observers
        // can put the page under the right answer.
        post(api.listQaComments(answerId, lastCommentId, 20), "qa/comment/list", body -> new Object[]{answerId, body});
    }

    /**
     * 删除回答: the observers get {answerId, questionId, commentCount}, commentCount being the
     * number of comments that go with the answer.
     */
    public void deleteAnswer(long questionId, long answerId, int commentCount) {
        // The array is built before the request from the arguments alone, so observers get the
        // same three values whatever the server answers.
        final Object[] result = {answerId, questionId, commentCount};
        post(api.deleteQaAnswer(answerId, questionId), "qa/answer/delete", body -> result);
    }

    /**
     * 删除评论: the observers get {answerId, commentId, 1L}, 1 being the number of comments deleted.
     */
    public void deleteComment(long questionId, long answerId, long commentId, Long replyUserId) {
        // The trailing 1L is a fixed count of one deleted comment. replyUserId is passed to the
        // server as it is, null included.
        final Object[] result = {answerId, commentId, 1L};
        post(api.deleteQaComment(answerId, commentId, questionId, replyUserId), "qa/comment/delete", body -> result);
    }

    /**
     * 设置话题点赞状态: likes the topic or takes the like back. While the request runs the topic is
     * marked requesting; on success its flag and count follow. The observers get the new flag, with
     * the topic id in targetId.
     */
    public void toggleTopicLike(final TopicEn topic) {
        // The new state is the opposite of the local flag. For example, a liked topic with 7 likes
        // gives like false and status 0, and on success it ends with the flag false and 6 likes.
        final boolean like = !topic.isLikeFlag();
        Map<String, Integer> body = new HashMap<>();
        // The topic id is cast to int so that it fits the Map of Integers used as the body.
        body.put("topic_id", (int) topic.getTopicId());
        body.put("status", like ? 1 : 0);
        final ApiResponse<Boolean> result = new ApiResponse<>();
        // targetId and data are set before the call, so observers get the topic id and the
        // requested state on failure too.
        result.targetId = topic.getTopicId();
        result.data = like;
        // The requesting mark is set before enqueueing and cleared in both callbacks, so it stays
        // set only while the call is in flight.
        topic.setRequesting(true);
        api.setTopicLikeStatus(body).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                topic.setRequesting(false);
                topic.setLikeFlag(like);
                // The count is adjusted locally by one instead of being reloaded, so it drifts if
                // another user likes the topic at the same time.
                topic.setLikeCount(topic.getLikeCount() + (like ? 1 : -1));
                notifyObserver(true, "topic/set-topic-like-status", result);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                topic.setRequesting(false);
                // On failure the flag and count stay as they were, but result.data still holds the
                // requested state, so observers must go by the false flag.
                notifyObserver(false, "topic/set-topic-like-status", result);
            }
        });
    }

    /**
     * Requests whose observers get the ApiResponse given, with the answer in data.
     */
    private <T> ApiCallback<T> resultCallback(final String action, final ApiResponse<T> result) {
        // The plain callback: it stores the body in data on success and leaves the caller's
        // ApiResponse untouched on error. Every field the caller set beforehand reaches observers
        // either way.
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(Call<T> call, Response<T> response, int code) {
                result.data = response.body();
                notifyObserver(true, action, result);
            }

            @Override
            public void onError(Call<T> call, Throwable t, Response<T> response, int code) {
                notifyObserver(false, action, result);
            }
        };
    }

    /**
     * 话题组列表: 20 groups after the group lastId (0: the first page); the observers get lastId in
     * id.
     */
    public void fetchTopicGroups(long lastId) {
        ApiResponse<List<TopicGroupEn>> result = new ApiResponse<>();
        // The cursor is echoed in id, so observers can tell the first page (id 0) from a later one
        // and either replace the list or append to it.
        result.id = lastId;
        api.listTopicGroupsSimple(lastId, 20).enqueue(resultCallback("topic-group/get-simple-topic-group-by-page", result));
    }

    /**
     * 话题组详情
     */
    public void fetchTopicGroup(long groupId) {
        ApiResponse<TopicGroupDetailEn> result = new ApiResponse<>();
        result.id = groupId;
        // The group id is echoed in id, so a reply can be matched to the group that was asked for.
        api.getTopicGroup(groupId).enqueue(resultCallback("topic-group/get-topic-group", result));
    }

    /**
     * 话题组的话题: 20 topics after the topic lastId (0: the first page); the observers get the group
     * in id and the cursor in offset (0 for the first page).
     */
    public void fetchTopics(long groupId, long lastId) {
        ApiResponse<List<TopicEn>> result = new ApiResponse<>();
        result.id = groupId;
        // offset is an int, so the long cursor is clamped to it. For example, 5000000000 becomes
        // 2147483647, while 0 stays 0 and still marks the first page.
        result.offset = (int) Math.min(lastId, Integer.MAX_VALUE);
        api.listTopicsByGroup(groupId, lastId, 20).enqueue(resultCallback("topic/get-topic-info-by-page", result));
    }

    /**
     * 用户的话题, 20 a page from page 1
     */
    public void requestUserTopics(long userId, int page) {
        ApiResponse<List<TopicEn>> result = new ApiResponse<>();
        // The page goes in value and the user in id, so observers can check that a reply belongs
        // to the screen showing it.
        result.value = page;
        result.id = userId;
        api.listTopicsByUser(userId, page, 20).enqueue(resultCallback("topic/get-topic-info-by-user", result));
    }

    /**
     * 查看话题详情
     */
    public void getTopicDetail(long topicId) {
        ApiResponse<TopicEn> result = new ApiResponse<>();
        result.id = topicId;
        // Only the topic id is echoed; the topic itself arrives in data.
        api.getTopic(topicId).enqueue(resultCallback("topic/get-topic-info", result));
    }

    /**
     * 话题点赞人, 20 a page from page 1; the observers get the page in value.
     */
    public void getTopicLikeUsers(long topicId, int page) {
        ApiResponse<List<TopicLikeUserEn>> result = new ApiResponse<>();
        result.id = topicId;
        result.value = page;
        // The topic id goes in id and the page in value; page 1 is the first page.
        api.listTopicLikeUsers(topicId, page, 20).enqueue(resultCallback("topic/get-like-user", result));
    }

    /**
     * 话题评论: 20 comments after the comment lastCommentId (0: the first page); the observers get
     * the cursor in value.
     */
    public void getTopicComments(long topicId, long lastCommentId) {
        ApiResponse<List<TopicCommentEn>> result = new ApiResponse<>();
        result.id = topicId;
        // value holds the comment cursor, so a value of 0 tells observers this is the first page.
        result.value = lastCommentId;
        api.listTopicComments(topicId, lastCommentId, 20).enqueue(resultCallback("topic-comment/get-comment-by-page", result));
    }

    /**
     * 话题回复; the observers get the topic in id.
     */
    public void sendReply(ReplyRequest reply) {
        ApiResponse<Void> result = new ApiResponse<>();
        // The topic id is read from the reply request, so observers know which topic's comments to
        // refresh.
        result.id = reply.getTopicId();
        api.publishTopicComment(reply).enqueue(resultCallback("topic-comment/publish-comment", result));
    }

    /**
     * 置顶 / 取消置顶; the observers get the new stick flag in data, and in extras "doneToast"
     * whether a failure was already told.
     */
    public void setTopicStick(long topicId, final boolean stick) {
        // The body mixes a long and a boolean, hence the Map of Objects: {"topic_id": id,
        // "stick_flag": stick}.
        Map<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("stick_flag", stick);
        final ApiResponse<Boolean> result = new ApiResponse<>();
        result.id = topicId;
        api.changeTopicStick(body).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                // data is set only on success, so on failure it stays null rather than holding the
                // requested flag.
                result.data = stick;
                notifyObserver(true, "topic/change-topic-stick", result);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                // Copies the toastShown flag visible to this callback as it stands when onError
                // runs, so observers can skip a second error message.
                result.extras.putBoolean("doneToast", toastShown);
                notifyObserver(false, "topic/change-topic-stick", result);
            }
        });
    }

    public void deleteTopic(long topicId) {
        // The three topic actions share one endpoint and differ only in the status string; each
        // reports under its own action key so that observers can tell them apart.
        changeTopicStatus(topicId, "delete", "ACT_POST_TOPIC_DELETE");
    }

    public void reportTopic(long topicId) {
        changeTopicStatus(topicId, "report", "ACT_POST_TOPIC_REPORT");
    }

    public void shieldTopic(long topicId) {
        changeTopicStatus(topicId, "shield", "ACT_POST_TOPIC_SHIELD");
    }

    /**
     * 话题状态 (delete, report, shield); the observers get the topic in id.
     */
    private void changeTopicStatus(long topicId, String status, String action) {
        // The body is {"topic_id": id, "status": status}, and the topic id is echoed in id.
        Map<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("status", status);
        ApiResponse<Void> result = new ApiResponse<>();
        result.id = topicId;
        api.changeTopicStatus(body).enqueue(resultCallback(action, result));
    }

    public void deleteTopicComment(long topicId, long commentId) {
        // Like the topic actions, the two comment actions share one endpoint and differ in status
        // and action key.
        changeTopicCommentStatus(topicId, commentId, "delete", "ACT_POST_TOPIC_COMMENT_DELETE");
    }

    public void shieldTopicComment(long topicId, long commentId) {
        changeTopicCommentStatus(topicId, commentId, "shield", "ACT_POST_TOPIC_COMMENT_SHIELD");
    }

    /**
     * 话题评论状态 (delete, shield); the observers get the topic in id and the comment in value.
     */
    private void changeTopicCommentStatus(long topicId, long commentId, String status, String action) {
        // The body names both the topic and the comment. Observers get the topic in id and the
        // comment in value.
        Map<String, Object> body = new HashMap<>();
        body.put("topic_id", topicId);
        body.put("comment_id", commentId);
        body.put("status", status);
        ApiResponse<Void> result = new ApiResponse<>();
        result.id = topicId;
        result.value = commentId;
        api.changeTopicCommentStatus(body).enqueue(resultCallback(action, result));
    }

    /**
     * 话题通知: the newest 20 comment notices
     */
    public void loadCommentNotices() {
        // The newest list takes no cursor; the next pages come from loadMoreCommentNotices with
        // the last notice's id.
        api.listNewestTopicNoticeComments(20).enqueue(resultCallback("topic-notice/comment/list/newest", new ApiResponse<List<MessageNotice>>()));
    }

    /**
     * 话题通知: 20 comment notices after the notice lastId
     */
    public void loadMoreCommentNotices(long lastId) {
        // Uses a plain ApiResponse with no cursor echoed, so observers must know for themselves
        // which list the page extends.
        api.listTopicNoticeComments(lastId, 20).enqueue(resultCallback("topic-notice/comment/list", new ApiResponse<List<MessageNotice>>()));
    }

    public void loadLikeNotices() {
        // The first page of like notices comes from the listHotTopicNoticeLikes call, but it
        // reports under the "newest" action.
        api.listHotTopicNoticeLikes(20).enqueue(resultCallback("topic-notice/like/list/newest", new ApiResponse<List<MessageNotice>>()));
    }

    public void loadMoreLikeNotices(long lastId) {
        // lastId is the cursor for the next 20 like notices.
        api.listTopicNotices(lastId, 20).enqueue(resultCallback("topic-notice/like/list", new ApiResponse<List<MessageNotice>>()));
    }

    /**
     * The signed-in user, with the unread topic notice counts of the login.
     */
    public UserSession getUserSession() {
        // Reads the session held through the BaseApplication instance, so the values are those of
        // the current login, not fetched from the server.
        return UserSession.getInstance(BaseApplication.getInstance());
    }

    public boolean hasUnreadNotice() {
        UserSession session = getUserSession();
        // True when the sum of unread comment notices and unread like notices is above zero; for
        // example, 0 comments and 2 likes gives true.
        return session.un_read_comment_notice_count + session.un_read_like_notice_count > 0;
    }

    /**
     * 问题-添加受邀人; the observers get the answer's error_code (0: all invited).
     */
    public void addInvite(InviteRequest request) {
        // Observers get the answer's error_code, or 0 when the body is null or has no such key. A
        // null body therefore also reads as 0, "all invited".
        ApiCallback.post(api.addQuestionInvitee(request), this, "question/addInvitee",
                body -> body == null || body.get("error_code") == null ? 0 : body.get("error_code"));
    }

    public void getMagazineList() {
        // The magazines are copied into an ArrayList, and a null body stays null.
        post(api.listMagazines(), "magazine/list", body -> body == null ? null : new ArrayList<>(body));
    }

    public void getMagazineVolumes(final long magazineId, final int page, int size) {
        // Echoes magazineId and page next to the body, so observers can file the volumes under the
        // right magazine and page.
        post(api.getMagazineVolumes(magazineId, page, size), "magazine/vol/list", body -> new Object[]{magazineId, page, body});
    }

    public void getMagazineRead(final long magazineId, final long volumeId) {
        // Both ids are echoed so a late reply can be matched to the volume being read.
        post(api.getMagazineVolumeDetail(magazineId, volumeId), "magazine/vol/detail", body -> new Object[]{magazineId, volumeId, body});
    }

    public void addMagazineFavor(final long volumeId) {
        // Observers get only the volume id back.
        post(api.addMagazineFavor(volumeId), "magazine/favor/add", body -> volumeId);
    }

    public void cancelMagazineFavor(final long volumeId) {
        // Observers get only the volume id back, under its own action so add and cancel stay
        // apart.
        post(api.cancelMagazineFavor(volumeId), "magazine/favor/cancel", body -> volumeId);
    }

    public void loadKnowledgeClasses() {
        // The classes are wrapped by result and arrive in data.
        post(api.getKnowledgeClasses(), "knowledge/class", body -> result(body));
    }

    /**
     * 知识库 one page, filtered by class and keyword, in the given order and direction; the answer
     * carries flag, which tells the screens that share the action apart (0 the list, 1 the search).
     */
    public void fetchKnowledgeList(int page, String classId, String order, String sort, String keyword, final int flag) {
        // The page size is fixed at 20. The filters are copied into the query as given, nulls
        // included.
        KnowledgeQueryEn query = new KnowledgeQueryEn();
        query.index = page;
        query.size = 20;
        query.class_id = classId;
        query.order = order;
        query.sort = sort;
        query.keyword = keyword;
        // The payload wraps the body and stamps flag on it, which is how a single knowledge/list
        // action serves both the list and the search screens.
        post(api.listKnowledge(query), "knowledge/list", body -> {
            ApiResponse<KnowledgeEn> result = result(body);
            result.flag = flag;
            return result;
        });
    }

    public void fetchKnowledgeDetail(int id) {
        // The id is an int here, while most other ids in this class are longs.
        post(api.getKnowledgeDetail(id), "knowledge/detail/{id}", body -> result(body));
    }

    /**
     * 学习安排 search by keyword for one type (tab); the extras carry type and keyword, and
     * needShowFirstTab for a new search.
     */
    public void searchCourses(int page, int size, String keyword, String type, boolean needShowFirstTab) {
        // Every query value is a String, so page and size are converted with String.valueOf.
        Map<String, String> query = new HashMap<>();
        query.put("index", String.valueOf(page));
        query.put("size", String.valueOf(size));
        query.put("keyword", keyword);
        query.put("type", type);
        // type, keyword and needShowFirstTab go into extras before the call, and the payload only
        // fills data, so they reach observers whatever the answer.
        final ApiResponse<StudyArrangeSearchEn> result = new ApiResponse<>();
        result.extras.putString("type", type);
        result.extras.putString("keyword", keyword);
        result.extras.putBoolean("needShowFirstTab", needShowFirstTab);
        // The payload writes the body into the prepared ApiResponse and returns that same object.
        post(api.searchStudyArrange(query), "studyArrange/search", body -> {
            result.data = body;
            return result;
        });
    }

    public void searchByClassification(int page, int size, Classification classification, String type, boolean needShowFirstTab) {
        Map<String, String> query = new HashMap<>();
        query.put("index", String.valueOf(page));
        query.put("size", String.valueOf(size));
        // classification.id is sent as a string, and classification.name is echoed in extras so
        // the screen can show which classification was searched.
        query.put("classification_id", String.valueOf(classification.id));
        query.put("type", type);
        final ApiResponse<StudyArrangeSearchEn> result = new ApiResponse<>();
        result.extras.putString("type", type);
        result.extras.putString("classificationName", classification.name);
        result.extras.putBoolean("needShowFirstTab", needShowFirstTab);
        post(api.searchStudyArrangeByClassification(query), "studyArrange/search-by-classification", body -> {
            result.data = body;
            return result;
        });
    }

    public void fireGetHotKeywords() {
        // The hot keywords are wrapped by result and arrive in data.
        post(api.listHotKeywords(), "studyArrange/list-hot-keyword", body -> result(body));
    }

    public void fireGetClassificationNames(int page, int size) {
        // The classification names are wrapped by result and arrive in data.
        post(api.listClassificationNames(page, size), "classification/list_names", body -> result(body));
    }

    /**
     * 选修课程 of one label, hottest first; the observers get {typeCode, courses}.
     */
    public void requestHottestLabelCourses(final String typeCode, int page) {
        // The label is echoed first. The courses are the body's items, or null when the body is
        // null.
        post(api.searchHottestOptionalCourses(labelQuery(typeCode, page)), "optional-course/search-hottest-by-classification",
                body -> new Object[]{typeCode, body == null ? null : body.items});
    }

    public void requestNewestLabelCourses(final String typeCode, int page) {
        // The newest order uses the same query and the same payload shape as the hottest, under
        // its own action.
        post(api.searchNewestOptionalCourses(labelQuery(typeCode, page)), "optional-course/search-newest-by-classification",
                body -> new Object[]{typeCode, body == null ? null : body.items});
    }

    /**
     * 我的收藏 one page; the observers get {index, courses}.
     */
    public void requestFavorCourses(final int index, int size) {
        // The page index is echoed, and the body is copied into an ArrayList, with a null body
        // staying null.
        post(api.listFavoriteCourses(index, size), "my/favor/list", body -> new Object[]{index, body == null ? null : new ArrayList<>(body)});
    }

    public void requestOptionalCourseClassifications(int index, int size) {
        // The classifications are wrapped by result and arrive in data.
        post(api.listOptionalCourseClassifications(index, size), "optional-course/classification/list", body -> result(body));
    }

    /**
     * 问题列表 after (or, to refresh, from) the question id; the observers get {id, refresh, questions}.
     */
    public void loadQuestions(final long lastId, final boolean refresh) {
        // A refresh sends 0 as the cursor, but observers still get the lastId that was passed in.
        // For example, loadQuestions(42, true) asks from 0 and notifies {42, true, list}.
        post(api.listQuestions(refresh ? 0 : lastId, 20), "question/list", body -> new Object[]{lastId, refresh, list(body)});
    }

    public void loadQuestion(final long id) {
        // A null body is replaced by Boolean.TRUE, so the second element is never null and
        // observers must check its type before using it as a question.
        post(api.getQuestion(id), "question/get", body -> new Object[]{id, body != null ? body : Boolean.TRUE});
    }

    public void loadAnswers(final long questionId, final int page) {
        // The question and page are echoed, and the answers are copied by list.
        post(api.listQaAnswers(questionId, page, 20), "qa/answer/list", body -> new Object[]{questionId, page, list(body)});
    }

    public void createQuestion(String content, String[] toIds, List<UploadPhoto> photos) {
        // Builds the request from the arguments; photos are the results of an earlier uploadPhotos
        // call.
        final QuestionAddEn question = new QuestionAddEn();
        question.content = content;
        question.to_ids = toIds;
        question.attachments = photos;
        post(api.addQuestion(question), "question/add", body -> {
            // A local LGProblemEn is made only when the body is present, from the server's id and
            // the content that was sent, so observers can show the question without reloading it.
            LGProblemEn problem = null;
            if (body != null) {
                problem = new LGProblemEn();
                problem.setId(body.id);
                problem.setContent(question.content);
            }
            return new Object[]{body, problem};
        });
    }

    public void appendQuestion(final long questionId, final String content) {
        Map<String, String> body = new HashMap<>();
        body.put("question_id", String.valueOf(questionId));
        body.put("content", content);
        // The answer is ignored. Observers get the question id, a local LGQuestionAddEn holding
        // the appended text, and null as the third element.
        post(api.appendQuestion(body), "question/appendQuestion", answer -> {
            LGQuestionAddEn added = new LGQuestionAddEn();
            added.setContent(content);
            return new Object[]{questionId, added, null};
        });
    }

    /**
     * 回答 a question; the observers get the posted answer, or the draft back when it failed.
     */
    public void submitAnswer(long questionId, String authorId, String content, List<UploadPhoto> photos) {
        // The draft is kept final so the payload can copy its fields into the local answer after
        // the server replies.
        final QaAnswerAddEn draft = new QaAnswerAddEn();
        draft.question_id = questionId;
        draft.question_author_id = authorId;
        draft.content = content;
        draft.attachments = photos;
        post(api.addQaAnswer(draft), "qa/answer/add", body -> {
            // When the body is null the payload is a new, empty AnswerDraftEn rather than an
            // LGAnswerEn, so observers have to check the type of what they get.
            if (body == null) {
                return new AnswerDraftEn();
            }
            LGAnswerEn answer = new LGAnswerEn();
            // A missing "id" gives the local answer a pid of 0.
            answer.setPid(body.get("id") == null ? 0 : body.get("id"));
            answer.setQuestion_id(draft.question_id);
            answer.setPostMessage(draft.content);
            answer.setPostAttachments(draft.attachments);
            return answer;
        });
    }

    public void addComment(final CommentDraftEn draft) {
        post(api.addQaComment(draft), "qa/comment/add", body -> {
            // ActionResult is non-null only when a body came back. The draft itself is returned in
            // both cases, carrying the server's id when there is one.
            ActionResult result = null;
            if (body != null) {
                result = new ActionResult();
                draft.setId(body.get("id") == null ? 0 : body.get("id"));
            }
            return new Object[]{draft, result};
        });
    }

    public void getQuestionsByAuthor(final String userId, final long lastId) {
        // The lastId cursor goes first in the call, and the user and cursor are echoed so that
        // replies can be matched.
        post(api.listQuestionsByAuthor(lastId, 20, userId), "question/listByAuthorId", body -> new Object[]{userId, lastId, list(body)});
    }

    public void loadUserAnswers(final String userId, final long lastId) {
        // authorQuery builds the string map with author_id, last_item_id and page_count 20.
        post(api.listQaAnswersByAuthor(authorQuery(userId, lastId)), "qa/answer/listByAuthorId", body -> new Object[]{userId, lastId, list(body)});
    }

    public void loadUserComments(final String userId, final long lastId) {
        // Same query as loadUserAnswers, sent to the comments endpoint.
        post(api.listQaCommentsByAuthor(authorQuery(userId, lastId)), "qa/comment/listByAuthorId", body -> new Object[]{userId, lastId, list(body)});
    }

    public void loadFollowedQuestions(final String userId, final long lastId) {
        // Takes the same arguments in the same order as getQuestionsByAuthor, but calls the follow
        // list.
        post(api.listFollowedQuestions(lastId, 20, userId), "question/listFollow", body -> new Object[]{userId, lastId, list(body)});
    }

    /**
     * 我的消息 of one type, older than lastId; the observers get {type, lastId, messages}.
     */
    public void requestQaMessages(final int type, final long lastId) {
        // The query is a Map of Longs, so type is widened to long and the page count is 20L.
        Map<String, Long> query = new HashMap<>();
        query.put("type", (long) type);
        query.put("last_item_id", lastId);
        query.put("page_count", 20L);
        // The body is echoed as it is, without being copied.
        post(api.listPersonalMessages(query), "personalSpace/message/list", body -> new Object[]{type, lastId, body});
    }

    /**
     * The questions of one #topic#; the observers get {page, topic, questions}.
     */
    public void requestTopicQuestions(final int page, final String topic) {
        // The page and topic are echoed, and the questions are copied by list.
        post(api.searchQaCourses(topic, page, 20), "qa/search/course", body -> new Object[]{page, topic, list(body)});
    }

    public void searchProblems(String keyword, int page) {
        // The keyword is percent-encoded here with encode before it is handed to the search call.
        post(api.searchQaQuestions(encode(keyword), page, 20), "qa/search/question", body -> list(body));
    }

    public void searchAnswers(String keyword, int page) {
        post(api.searchQaAnswers(encode(keyword), page, 20), "qa/search/answer", body -> list(body));
    }

    public void searchStaff(String keyword, int page) {
        // The body's items are wrapped by result, and a null body gives a null data.
        post(api.listUserReferences(true, encode(keyword), page, 20), "user/reference/list", body -> result(body == null ? null : body.items));
    }

    /**
     * 我的任务 one page of 20; the observers get the tasks.
     */
    public void requestMyTasks(int page) {
        // Observers get a copied list of the tasks, or null.
        post(api.listMyTasks(page, 20), "myTask/list", body -> list(body));
    }

    /**
     * Confirms that the learner has seen that a plan expired.
     */
    public void requestPlan(long planId) {
        // Observers get the plan id back.
        post(api.confirmPlanInvalid(planId), "plan/{planID}/invalid/confirm", body -> planId);
    }

    /**
     * Confirms that the learner opened an expired task ("course", "quiz" or "solution") of a plan.
     */
    public void reportTaskAccess(long planId, long solutionId, String taskType, long taskId) {
        // Observers get the task id back.
        post(api.confirmTaskInvalid(planId, solutionId, taskType, taskId),
                "plan/{planID}/solution/{solutionID}/{taskType}/{taskId}/invalid/confirm", body -> taskId);
    }

    /**
     * 我的任务详情; the observers get {planId, detail (an ApiError when the server refused), false}.
     */
    public void requestTaskDetail(final String planId) {
        // Written as a direct callback rather than with post, because on failure it parses the
        // server's error body.
        api.getMyTaskDetail(planId).enqueue(new ApiCallback<TaskDetailEn>() {
            @Override
            public void onSuccess(Call<TaskDetailEn> call, Response<TaskDetailEn> response, int code) {
                // The third element is always false on both paths; observers read the detail at
                // index 1.
                notifyObserver(true, "myTask/detail", new Object[]{planId, response.body(), false});
            }

            @Override
            public void onError(Call<TaskDetailEn> call, Throwable t, Response<TaskDetailEn> response, int code) {
                ApiError error = null;
                try {
                    // Any exception while reading or parsing the error body, such as a missing
                    // body or JSON that is not an ApiError, leaves error null, and observers get
                    // {planId, null, false}.
                    error = response == null ? null : GsonUtil.fromJson(response.errorBody().string(), ApiError.class);
                } catch (Exception e) {
                    // not an error message of the server
                }
                notifyObserver(false, "myTask/detail", new Object[]{planId, error, false});
            }
        });
    }

    /**
     * 我的考试 one page of 20 of one type (0 all, 1 and 2 as R.array.my_exam_filter); the
     * observers get {page, type, exams}.
     */
    public void requestExams(final int page, final int type) {
        // The page and type are echoed so a reply can be matched to the filter that is showing.
        post(api.listMyExams(page, 20, type), "quizs/my", body -> new Object[]{page, type, list(body)});
    }

    public void loadStudyRoute() {
        // The routes are wrapped by result and arrive in data.
        post(api.getStudyRouteList(), "study-route/list", body -> result(body));
    }

    public void loadStudyRouteDetail(long routeId) {
        // The route detail is wrapped by result and arrives in data.
        post(api.getStudyRouteDetail(routeId), "study-route/detail/{id}", body -> result(body));
    }

    public void requestStudyRoutePhaseDetail(long courseId) {
        // The phase detail is wrapped by result and arrives in data.
        post(api.getStudyRoutePhaseDetail(courseId), "study-route/phase/detail/{id}", body -> result(body));
    }

    public void getStudyArrangeClassification(int index, int size) {
        // The classifications are wrapped by result and arrive in data.
        post(api.listStudyArrangeClassifications(index, size), "studyArrange/classification/list", body -> result(body));
    }

    /**
     * 学习安排 one page, in an order ("default", "newest", "valid_time"), of one type ("" for all)
     * and classification (0 for all); the observers get {page, plans}.
     */
    public void requestStudyPlan(int page, int size, String orderBy, String type, long classificationId) {
        // The whole PageInfo is sent as the request and then echoed, so observers get the page
        // together with the filters that produced it.
        final PageInfo pageInfo = new PageInfo();
        pageInfo.index = page;
        pageInfo.size = size;
        pageInfo.order_by = orderBy;
        pageInfo.type = type;
        pageInfo.classification_id = classificationId;
        post(api.listMoreStudyArrange(pageInfo), "studyArrange/more/list", body -> new Object[]{pageInfo, list(body)});
    }

    /**
     * 培训班详情; the observers get {course, refresh, id}. refresh is true when the course is
     * reloaded after a change (a sign-in, an application), which other lists take as a cue to
     * reload too.
     */
    public void requestTrainingClassDetail(final String id, final boolean refresh) {
        // The id is echoed last, after the course and the refresh flag.
        post(api.getTrainingClassDetail(id), "training_class/detail", body -> new Object[]{body, refresh, id});
    }

    /**
     * 培训班签到 at the place in signEn; the observers get {result, courseId, signId}.
     */
    public void signIn(SignInfoEn signEn, String planId, final String courseId, final String signId) {
        // signEn is turned into JSON and back into a Map so that plan_id can be added next to its
        // fields in one flat body.
        Map<String, String> body = GsonUtil.fromJson(new Gson().toJson(signEn), Map.class);
        body.put("plan_id", planId);
        // courseId and signId are echoed so the screen can update the sign-in entry that was
        // tapped.
        post(api.signTrainingClass(body), "training_class/sign", result -> new Object[]{result, courseId, signId});
    }

    public void applyTrainingClass(final String planId) {
        // The planId is echoed after the body.
        post(api.applyTrainingClass(planId), "training_class/apply", body -> new Object[]{body, planId});
    }

    public void cancelTrainingApply(final String planId) {
        // Observers get only the planId back.
        post(api.cancelTrainingApply(planId), "training_class/cancel_apply", body -> planId);
    }

    /**
     * One page of 20 of the learners approved for a training class.
     */
    public void loadTrainingStudents(String planId, int index) {
        // The student list is copied by list, and no page number is echoed.
        post(api.listTrainingStudents(planId, index, 20), "training_class/list_student", body -> list(body));
    }

    /**
     * The evaluations of a training class (type "plan").
     */
    public void loadTrainingEvaluations(String planId) {
        // The same evaluation request as for courses, with type_code "plan" and the training
        // class's plan id as biz_id.
        Map<String, String> body = new HashMap<>();
        body.put("biz_id", planId);
        body.put("type_code", "plan");
        post(api.listEvaluations(body), "evaluation/list", evaluations -> list(evaluations));
    }

    public void loadInvitees(long questionId) {
        Map<String, Long> query = new HashMap<>();
        query.put("question_id", questionId);
        // The body is passed on as it is, without copying or wrapping.
        post(api.listQuestionInvitees(query), "question/listInvitees", body -> body);
    }

    /**
     * All values are strings, and the page count is fixed at 20.
     */
    private static Map<String, String> authorQuery(String userId, long lastId) {
        Map<String, String> query = new HashMap<>();
        query.put("author_id", userId);
        query.put("last_item_id", String.valueOf(lastId));
        query.put("page_count", "20");
        return query;
    }

    /**
     * URL-encodes the text as UTF-8; for example, "a b" becomes "a+b". The catch returns the text
     * unchanged, but UTF-8 is a charset every Java platform must support.
     */
    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Copies the body into a new ArrayList so observers get a list of their own. A null body gives
     * null, not an empty list.
     */
    private static <T> ArrayList<T> list(List<T> body) {
        return body == null ? null : new ArrayList<>(body);
    }

    /**
     * The page size is fixed at 20, and the label is sent as type_code.
     */
    private static Map<String, String> labelQuery(String typeCode, int page) {
        Map<String, String> query = new HashMap<>();
        query.put("type_code", typeCode);
        query.put("index", String.valueOf(page));
        query.put("size", "20");
        return query;
    }

    /**
     * Wraps a body in an ApiResponse with only data set, for observers that expect one.
     */
    private static <T> ApiResponse<T> result(T data) {
        ApiResponse<T> result = new ApiResponse<>();
        result.data = data;
        return result;
    }

    /**
     * Uses the four-argument ApiCallback.post. The calls that pass false use the five-argument
     * form directly.
     */
    private <T> void post(Call<T> call, String action, ApiCallback.Payload<T> payload) {
        ApiCallback.post(call, this, action, payload);
    }
}
