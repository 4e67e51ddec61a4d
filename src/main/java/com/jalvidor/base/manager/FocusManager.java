package com.jalvidor.base.manager;

import android.net.Uri;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.entity.DepartmentFollowRequest;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.entity.DepartmentFollowRequest;
import com.jalvidor.base.common.entity.FollowedDepartments;
import com.jalvidor.base.common.entity.MomentPostResult;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.http.ApiCallback;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.CommentRequest;
import com.jalvidor.base.ui.entity.CommunityItem;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentLikeRequest;
import com.jalvidor.base.ui.moment.entity.MomentNotifyUser;
import com.jalvidor.base.ui.moment.entity.MomentRequestEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;
import com.jalvidor.base.ui.moment.entity.UnReadNotice;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.GsonUtil;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The microblog (moments) services (MomentApi). Each request reports through notifyObserver under
 * its MomentApi path, with the payload MomentObserver reads for that path.
 */
public class FocusManager extends BusinessManager {

    private MomentApi api;
    /**
     * The departments the user follows, as the last load and the follow changes since left them.
     */
    private final List<Department2> focusedDepartments = new ArrayList<>();

    public FocusManager(AppRuntime2 runtime) {
        api = RequestFactory.createRetrofit(AppConfig.baseUrl).create(MomentApi.class);
    }

    /**
     * Uploads the image files one after another. The observers get the uploaded photos in the
     * same order, or a failure as soon as one upload fails.
     */
    public void uploadImages(Set<Uri> images) {
        ApiResponse<List<UploadPhoto>> result = new ApiResponse<>();
        result.data = new ArrayList<>();
        uploadNextImage(new ArrayList<>(images).iterator(), result);
    }

    private void uploadNextImage(final Iterator<Uri> images, final ApiResponse<List<UploadPhoto>> result) {
        if (!images.hasNext()) {
            notifyObserver(true, "microblog/uploadImage", result);
            return;
        }
        File file = new File(images.next().getPath());
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        api.uploadImage(MultipartBody.Part.createFormData("file", file.getName(), body)).enqueue(new ApiCallback<UploadPhoto>() {
            @Override
            public void onSuccess(Call<UploadPhoto> call, Response<UploadPhoto> response, int code) {
                result.data.add(response.body());
                uploadNextImage(images, result);
            }

            @Override
            public void onError(Call<UploadPhoto> call, Throwable t, Response<UploadPhoto> response, int code) {
                notifyObserver(false, "microblog/uploadImage", result);
            }
        });
    }

    /**
     * Likes and comments come a page of this many at a time; a shorter page is the last.
     */
    private static final int PAGE_COUNT = 20;

    /**
     * Likes the blog; on success the blog counts the like.
     */
    public void likeBlog(final MomentEn blog) {
        MomentLikeRequest request = new MomentLikeRequest();
        request.blog_id = blog.getBlogId();
        request.blog_author_id = blog.getAuthorId();
        api.addLike(request).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                blog.setIsLiked(true);
                blog.setLikeCount(blog.getLikeCount() + 1);
                notifyObserver(true, "microblog/like/add", blog);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "microblog/like/add", blog);
            }
        });
    }

    /**
     * Takes back the like; on success the blog counts one like less.
     */
    public void unlikeBlog(final MomentEn blog) {
        api.deleteLike(blog.getBlogId(), blog.getAuthorId()).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                blog.setIsLiked(false);
                blog.setLikeCount(blog.getLikeCount() - 1);
                notifyObserver(true, "microblog/like/delete", blog);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "microblog/like/delete", blog);
            }
        });
    }

    /**
     * A user's page: the user and the newest moments. The observers get {userId, owner}.
     */
    public void requestBlogHomePage(final String userId) {
        ApiCallback.post(api.getBlogHomePage(PAGE_COUNT, userId), this, "microblog/getBlogHomePageInfo", body -> new Object[]{userId, body});
    }

    /**
     * A user's moments older than lastItemId. The observers get {userId, lastItemId, moments}.
     */
    public void requestMoreBlogsByAuthor(final String userId, final long lastItemId) {
        ApiCallback.post(api.listMoreBlogsByAuthor(lastItemId, PAGE_COUNT, userId), this, "microblog/listMoreBlogsByAuthor",
                body -> new Object[]{userId, lastItemId, body == null ? null : new ArrayList<>(body)});
    }

    /**
     * The newest page of the blog's likes.
     */
    public void requestLikes(long blogId) {
        postList(api.getNewestLikes(blogId, PAGE_COUNT), "microblog/like/list/newest");
    }

    /**
     * The page of likes after lastLikeId.
     */
    public void requestMoreLikes(long blogId, long lastLikeId) {
        postList(api.getLikes(blogId, lastLikeId, PAGE_COUNT), "microblog/like/list");
    }

    /**
     * The newest page of the blog's comments. The observers get {blogId, comments}.
     */
    public void requestComments(long blogId) {
        api.getNewestComments(blogId, PAGE_COUNT).enqueue(new CommentsCallback("microblog/comment/list/newest", blogId));
    }

    /**
     * The page of comments after lastCommentId. The observers get {blogId, comments}.
     */
    public void requestMoreComments(long blogId, long lastCommentId) {
        api.getComments(blogId, lastCommentId, PAGE_COUNT).enqueue(new CommentsCallback("microblog/comment/list", blogId));
    }

    private class CommentsCallback extends ApiCallback<List<CommentEntity>> {
        private final String action;
        private final long blogId;

        CommentsCallback(String action, long blogId) {
            super(false);
            this.action = action;
            this.blogId = blogId;
        }

        @Override
        public void onSuccess(Call<List<CommentEntity>> call, Response<List<CommentEntity>> response, int code) {
            ArrayList<CommentEntity> comments = response.body() == null ? null : new ArrayList<>(response.body());
            notifyObserver(true, action, new Object[]{blogId, comments});
        }

        @Override
        public void onError(Call<List<CommentEntity>> call, Throwable t, Response<List<CommentEntity>> response, int code) {
            notifyObserver(false, action, new Object[]{blogId, null});
        }
    }

    /**
     * Deletes the comment (comment.author_id names the blog's author); on success the blog counts
     * one comment less. The observers get {comment, blog}.
     */
    public void deleteComment(final CommentEntity comment, final MomentEn blog) {
        api.deleteCommentByUser(blog.getBlogId(), comment.author_id, comment.getCommentId()).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                blog.setCommentCount(blog.getCommentCount() - 1);
                notifyObserver(true, "microblog/comment/deleteByCommentUser", new Object[]{comment, blog});
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "microblog/comment/deleteByCommentUser", new Object[]{comment, blog});
            }
        });
    }

    /**
     * Posts the moment. On success the observers get {the moment as posted, null}; when the server
     * refuses it, {null, the server's ActionResult} (its data lists the words the content filter
     * flagged).
     */
    public void publishMoment(final MomentRequestEn request, final HashMap<String, MomentNotifyUser> notifyUsers) {
        api.postBlog(request).enqueue(new ApiCallback<MomentPostResult>() {
            @Override
            public void onSuccess(Call<MomentPostResult> call, Response<MomentPostResult> response, int code) {
                UserSession me = UserSession.getInstance(BaseApplication.getInstance());
                MomentEn blog = new MomentEn();
                blog.setBlogId(response.body().blog_id);
                blog.setAuthorId(Long.parseLong(me.user_id));
                blog.setAuthorName(me.person_name);
                blog.setHeaderUrl(me.header_url);
                blog.setContent(request.getContent());
                blog.setPosition(request.getPosition());
                blog.setLongitude(request.getLongitude());
                blog.setLatitude(request.getLatitude());
                blog.setAttachments(request.getAttachmentsPath());
                blog.setNotifyList(new ArrayList<>(notifyUsers.values()));
                notifyObserver(true, "microblog/post", new Object[]{blog, null});
            }

            @Override
            public void onError(Call<MomentPostResult> call, Throwable t, Response<MomentPostResult> response, int code) {
                notifyObserver(false, "microblog/post", new Object[]{null, readActionResult(response)});
            }
        });
    }

    /**
     * Comments on the blog; on success the blog counts the comment and the observers get it, on a
     * refusal the server's ActionResult.
     */
    public void sendComment(CommentRequest request, final MomentEn blog) {
        api.addComment(request).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                blog.setCommentCount(blog.getCommentCount() + 1);
                notifyObserver(true, "microblog/comment/add", blog);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "microblog/comment/add", readActionResult(response));
            }
        });
    }

    /**
     * The ActionResult that an error answer carries, or null.
     */
    private static ActionResult readActionResult(Response<?> response) {
        if (response == null || response.errorBody() == null) {
            return null;
        }
        try {
            return GsonUtil.fromJson(response.errorBody().string(), ActionResult.class);
        } catch (IOException | JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Whether new moment notices still wait for the user. Switched off when the user opens the
     * messages: the observers then learn which kinds of notice are unread.
     */
    public void setFocusEnabled(boolean enabled) {
        if (enabled) {
            return;
        }
        ApiCallback.post(api.hasUnRead(), this, "microblog/notices/hasUnRead", false, body -> body);
    }

    /**
     * The newest page of comment notices; requestMoreCommentNotices pages on after a notice. The
     * at and like notices go the same way.
     */
    public void requestCommentNotices() {
        postList(api.getNewestCommentNotices(PAGE_COUNT), "microblog/notices/comment/list/newest");
    }

    public void requestMoreCommentNotices(long lastNoticeId) {
        postList(api.getCommentNotices(lastNoticeId, PAGE_COUNT), "microblog/notices/comment/list");
    }

    public void requestAtNotices() {
        postList(api.getNewestAtNotices(PAGE_COUNT), "microblog/notices/at/list/newest");
    }

    public void requestMoreAtNotices(long lastNoticeId) {
        postList(api.getAtNotices(lastNoticeId, PAGE_COUNT), "microblog/notices/at/list");
    }

    public void requestLikeNotices() {
        postList(api.getNewestLikeNotices(PAGE_COUNT), "microblog/notices/like/list/newest");
    }

    public void requestMoreLikeNotices(long lastNoticeId) {
        postList(api.getLikeNotices(lastNoticeId, PAGE_COUNT), "microblog/notices/like/list");
    }

    /**
     * A page of the community feed (blogs and questions): the newest when lastItemId is 0, else
     * those after the item lastItemId; userId keeps the items of one user (null: everyone's). The
     * observers get {lastItemId, items}.
     */
    public void requestCommunityList(String userId, final long lastItemId) {
        Map<String, String> params = new HashMap<>();
        params.put("page_count", String.valueOf(PAGE_COUNT));
        if (lastItemId != 0) {
            params.put("last_item_id", String.valueOf(lastItemId));
        }
        if (userId != null) {
            params.put("user_id", Uri.encode(userId));
        }
        api.getCommunityList(params).enqueue(new ApiCallback<ResponseBody>(false) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response, int code) {
                ArrayList<CommunityItem> items = null;
                try {
                    List<CommunityItem> list = GsonUtil.fromJson2List(response.body().string(), CommunityItem.class);
                    items = list == null ? new ArrayList<CommunityItem>() : new ArrayList<>(list);
                } catch (IOException | JsonSyntaxException e) {
                    FLog.e("FocusManager", "community/list: " + e.getMessage());
                }
                notifyObserver(items != null, "community/list", new Object[]{lastItemId, items});
            }

            @Override
            public void onError(Call<ResponseBody> call, Throwable t, Response<ResponseBody> response, int code) {
                notifyObserver(false, "community/list", new Object[]{lastItemId, null});
            }
        });
    }

    /**
     * Loads the departments the user follows; they are kept for getFocusedDepartments.
     */
    public void loadFocusedDepartments() {
        api.getFollowedDepartments().enqueue(new ApiCallback<FollowedDepartments>(false) {
            @Override
            public void onSuccess(Call<FollowedDepartments> call, Response<FollowedDepartments> response, int code) {
                ArrayList<Department2> departments = response.body().departments;
                focusedDepartments.clear();
                if (departments != null) {
                    focusedDepartments.addAll(departments);
                }
                notifyObserver(true, "ACT_GET_FOCUS_DEPARTMENTS", departments);
            }

            @Override
            public void onError(Call<FollowedDepartments> call, Throwable t, Response<FollowedDepartments> response, int code) {
                notifyObserver(false, "ACT_GET_FOCUS_DEPARTMENTS", null);
            }
        });
    }

    public List<Department2> getFocusedDepartments() {
        return new ArrayList<>(focusedDepartments);
    }

    public int getFocusCount() {
        return focusedDepartments.size();
    }

    /**
     * Follows (state 2) or unfollows (state 0) the department. While the request runs its stateUI
     * is 1 (follow) or 3 (unfollow); the observers get the department and the state asked for.
     */
    public void setFocusState(final Department2 department, final int state) {
        department.stateUI = state == 2 ? 1 : 3;
        DepartmentFollowRequest request = new DepartmentFollowRequest();
        request.department_id = department.id;
        request.state = state;
        api.followDepartment(request).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                for (Iterator<Department2> it = focusedDepartments.iterator(); it.hasNext(); ) {
                    if (it.next().id == department.id) {
                        it.remove();
                    }
                }
                if (state == 2) {
                    focusedDepartments.add(department);
                }
                notifyObserver(true, "microblog/follow/department", new Object[]{department, state});
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "microblog/follow/department", new Object[]{department, state});
            }
        });
    }

    /**
     * Posts a page of items quietly (no toast on failure) as an ArrayList, null on failure.
     */
    private <T> void postList(Call<List<T>> call, String action) {
        ApiCallback.post(call, this, action, false, body -> body == null ? null : new ArrayList<>(body));
    }
}
