/*
 * Declares the HTTP endpoints of the microblog feature for Retrofit, which turns each method into
 * a Call that does nothing until it is executed or enqueued. Paths are relative and resolve
 * against the base URL the Retrofit instance is built with. The same path strings serve as method
 * keys in MomentObserver.onResponse, which dispatches the results back by endpoint.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.common.entity.DepartmentFollowRequest;
import com.jalvidor.base.common.entity.FollowedDepartments;
import com.jalvidor.base.common.entity.MomentDetailEn;
import com.jalvidor.base.common.entity.MomentPostResult;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.ui.entity.CommentRequest;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentLikeRequest;
import com.jalvidor.base.ui.moment.entity.MomentOwnerEn;
import com.jalvidor.base.ui.moment.entity.MomentRequestEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;
import com.jalvidor.base.ui.moment.entity.UnReadNotice;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MomentApi {

    @POST("microblog/post")
    Call<MomentPostResult> postBlog(@Body MomentRequestEn blog);

    /**
     * encoded = true makes Retrofit send the map's keys and values as already URL-encoded, so
     * callers must encode them first.
     */
    @GET("microblog/list")
    Call<List<MomentEn>> getBlogList(@QueryMap(encoded = true) Map<String, String> params);

    @GET("microblog/get")
    Call<MomentDetailEn> getBlog(@Query("blog_id") long blogId);

    /**
     * Deletion goes through GET with the id in the query; the Void type means the response body is
     * not converted.
     */
    @GET("microblog/delete")
    Call<Void> deleteBlog(@Query("blog_id") long blogId);

    @GET("microblog/getBlogHomePageInfo")
    Call<MomentOwnerEn> getBlogHomePage(@Query("page_count") int pageCount, @Query("user_id") String userId);

    @GET("microblog/inform")
    Call<Void> reportBlog(@Query("blog_id") long blogId);

    /**
     * For paging, last_item_id marks the last item the caller already holds and page_count sets
     * the page size. The same pair appears on the other list endpoints, while the newest variants
     * take only page_count.
     */
    @GET("microblog/listMoreBlogsByAuthor")
    Call<List<MomentEn>> listMoreBlogsByAuthor(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount, @Query("user_id") String userId);

    /**
     * Sends a multipart request with a single part; the part itself carries its form name, file
     * name and media type.
     */
    @Multipart
    @POST("microblog/uploadImage")
    Call<UploadPhoto> uploadImage(@Part MultipartBody.Part file);

    @POST("microblog/like/add")
    Call<Void> addLike(@Body MomentLikeRequest likeRequest);

    /**
     * Unlike addLike, which posts a body, removal passes the blog id and the author id as query
     * parameters.
     */
    @GET("microblog/like/delete")
    Call<Void> deleteLike(@Query("blog_id") long blogId, @Query("blog_author_id") String blogAuthorId);

    @GET("microblog/like/list")
    Call<List<MomentZanInfo>> getLikes(@Query("blog_id") long blogId, @Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    @GET("microblog/like/list/newest")
    Call<List<MomentZanInfo>> getNewestLikes(@Query("blog_id") long blogId, @Query("page_count") int pageCount);

    @POST("microblog/comment/add")
    Call<Void> addComment(@Body CommentRequest commentRequest);

    @GET("microblog/comment/deleteByCommentUser")
    Call<Void> deleteCommentByUser(@Query("blog_id") long blogId, @Query("blog_author_id") String blogAuthorId, @Query("comment_id") long commentId);

    @GET("microblog/comment/list")
    Call<List<CommentEntity>> getComments(@Query("blog_id") long blogId, @Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    @GET("microblog/comment/list/newest")
    Call<List<CommentEntity>> getNewestComments(@Query("blog_id") long blogId, @Query("page_count") int pageCount);

    /**
     * This path serves both reading the followed departments with GET and changing them with the
     * PATCH below.
     */
    @GET("microblog/follow/department")
    Call<FollowedDepartments> getFollowedDepartments();

    @PATCH("microblog/follow/department")
    Call<Void> followDepartment(@Body DepartmentFollowRequest entity);

    @GET("microblog/notices/like/list")
    Call<List<FeedItem>> getLikeNotices(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    @GET("microblog/notices/like/list/newest")
    Call<List<FeedItem>> getNewestLikeNotices(@Query("page_count") int pageCount);

    @GET("microblog/notices/at/list")
    Call<List<FeedItem>> getAtNotices(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    @GET("microblog/notices/at/list/newest")
    Call<List<FeedItem>> getNewestAtNotices(@Query("page_count") int pageCount);

    @GET("microblog/notices/comment/list")
    Call<List<FeedItem>> getCommentNotices(@Query("last_item_id") long lastItemId, @Query("page_count") int pageCount);

    @GET("microblog/notices/comment/list/newest")
    Call<List<FeedItem>> getNewestCommentNotices(@Query("page_count") int pageCount);

    /**
     * Returns a single UnReadNotice object rather than a list.
     */
    @GET("microblog/notices/hasUnRead")
    Call<UnReadNotice> hasUnRead();

    /**
     * Returns the raw ResponseBody, so the caller parses it and must close it.
     */
    @GET("community/list")
    Call<ResponseBody> getCommunityList(@QueryMap(encoded = true) Map<String, String> params);
}
