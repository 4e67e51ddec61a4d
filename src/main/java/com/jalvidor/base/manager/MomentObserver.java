/*
 * Receives results of the microblog operations as success, method and result, and turns each into
 * a typed callback. onResponse matches the method string against endpoint paths and one action
 * key, unpacks the result in the shape each branch expects, and calls the matching hook. Every
 * hook here is empty, so a subclass overrides only those it needs, and an unknown or empty method
 * string reaches no hook. A result arrives as a single object, an ArrayList, or an Object[] tuple
 * whose extra slots carry request context such as a user id or last item id.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.CommunityItem;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentOwnerEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;
import com.jalvidor.base.ui.moment.entity.UnReadNotice;
import com.jalvidor.lib.core.BusinessObserver;

import java.util.ArrayList;
import java.util.List;

public class MomentObserver implements BusinessObserver {
    @Override
    public int[] deliveryByManager() {
        return new int[]{2};
    }

    /**
     * Most branches check types with instanceof and pass null on a mismatch instead of throwing.
     * The locals declared below hold the defaults of 0, empty string and null that a hook receives
     * when a tuple has the wrong length.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(boolean success, String method, Object result) {
        if (method == null || method.length() == 0) {
            return;
        }

        Object listNotices = null;
        long lastItemId = 0;
        String userId = "";
        ArrayList<CommentEntity> commentEntities = null;
        ArrayList<MomentEn> blogs = null;
        if ("microblog/notices/hasUnRead".equals(method)) {
            onHasUnRead(success, (result instanceof UnReadNotice) ? (UnReadNotice) result : null);
        } else if ("ACT_GET_FOCUS_DEPARTMENTS".equals(method)) {
            onFocusDepartments(success, (result instanceof ArrayList) ? (List<Department2>) result : null);
        } else if ("microblog/follow/department".equals(method)) {
            // Expects a two-slot array holding the Department2 and an Integer state; no shape
            // check is made here.
            Object[] data = (Object[]) result;
            onDepartmentFollowed(success, (Department2) data[0], (int) data[1]);
        } else if ("microblog/list".equals(method)) {
            onBlogList(success, (result instanceof ArrayList) ? (List<MomentEn>) result : null);
        } else if ("microblog/like/list/newest".equals(method)) {
            onNewestLikes(success, (result instanceof ArrayList) ? (List<MomentZanInfo>) result : null);
        } else if ("microblog/like/list".equals(method)) {
            onLikes(success, (result instanceof ArrayList) ? (List<MomentZanInfo>) result : null);
        } else if ("microblog/get".equals(method)) {
            onBlog(success, (result instanceof MomentEn) ? (MomentEn) result : null);
        } else if ("microblog/like/delete".equals(method)) {
            onLikeDeleted(success, (result instanceof MomentEn) ? (MomentEn) result : null);
        } else if ("microblog/like/add".equals(method)) {
            onLikeAdded(success, (result instanceof MomentEn) ? (MomentEn) result : null);
        } else if ("microblog/delete".equals(method)) {
            // The result must be the deleted blog's id as a Long, which is unboxed for the hook.
            onBlogDeleted(success, (Long) result);
        } else if ("microblog/inform".equals(method)) {
            onReported(success);
        } else if ("microblog/comment/add".equals(method)) {
            // The same result feeds both parameters, so at most one is non-null. A MomentEn result
            // yields blog and null, an ActionResult yields null and result, and anything else
            // yields null and null.
            onCommentAdded(success, (result instanceof MomentEn) ? (MomentEn) result : null,
                    (result instanceof ActionResult) ? (ActionResult) result : null);
        } else if ("microblog/notices/like/list/newest".equals(method)) {
            onNewestLikeNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/notices/like/list".equals(method)) {
            onLikeNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/notices/at/list/newest".equals(method)) {
            onNewestAtNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/notices/at/list".equals(method)) {
            onAtNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/notices/comment/list/newest".equals(method)) {
            onNewestCommentNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/notices/comment/list".equals(method)) {
            onCommentNotices(success, (result instanceof ArrayList) ? (ArrayList<FeedItem>) result : null);
        } else if ("microblog/post".equals(method)) {
            MomentEn moment = null;
            ActionResult action = null;
            // Only a two-slot array of MomentEn and ActionResult fills both. Any other shape calls
            // the hook with both null, still carrying the success flag.
            if (result instanceof Object[] && ((Object[]) result).length == 2) {
                Object[] data = (Object[]) result;
                moment = (data[0] instanceof MomentEn) ? (MomentEn) data[0] : null;
                action = (data[1] instanceof ActionResult) ? (ActionResult) data[1] : null;
            }
            onBlogPosted(success, moment, action);
        } else if ("microblog/getBlogHomePageInfo".equals(method)) {
            MomentOwnerEn meOwner = null;
            // Slot 0 is the user id the request was made for, so the hook can tell which page
            // answered. It stays empty when the array does not have two slots.
            if (result instanceof Object[]){
                Object[] data = (Object[]) result;
                if(data.length == 2){
                    userId = (String) data[0];
                    if (data[1] instanceof MomentOwnerEn) {
                        meOwner = (MomentOwnerEn) data[1];
                    }
                }
            }
            onBlogHomePage(success, userId, meOwner);
        } else if ("microblog/listMoreBlogsByAuthor".equals(method)){
            if(result instanceof Object[]){
                Object[] data = (Object[]) result;
                // Three slots hold the user id, the last item id as a Long, and the blog list; a
                // wrong length leaves empty string, 0 and null.
                if(data.length == 3){
                    userId = (String) data[0];
                    lastItemId = (Long) data[1];
                    if(data[2] instanceof ArrayList){
                        blogs = (ArrayList<MomentEn>) data[2];
                    }
                }
            }
            onMoreBlogsByAuthor(success, userId, lastItemId, blogs);
        }
        else if ("community/list".equals(method)) {
            if(result instanceof Object[]){
                Object[] data = (Object[]) result;
                if(data.length == 2){
                    // Slot 0 must be a Long. listNotices is typed Object and cast back to
                    // ArrayList<CommunityItem> for the hook, and it is null when slot 1 is not an
                    // ArrayList.
                    lastItemId = (Long) data[0];
                    if(data[1] instanceof ArrayList){
                        listNotices = (ArrayList<CommunityItem>) data[1];
                    }
                }
            }
            onCommunityList(success, lastItemId, (ArrayList<CommunityItem>) listNotices);
        } else if ("microblog/comment/deleteByCommentUser".equals(method)) {
            CommentEntity commentEntity = null;
            MomentEn moment = null;
            // Expects a CommentEntity then a MomentEn; each slot of a wrong type becomes null on
            // its own.
            if(result instanceof Object[] && ((Object[]) result).length == 2) {
                Object[] data = (Object[]) result;
                commentEntity = (data[0] instanceof CommentEntity) ? (CommentEntity) data[0] : null;
                moment = (data[1] instanceof MomentEn) ? (MomentEn) data[1] : null;
            }
            onCommentDeleted(success, commentEntity, moment);
        } else if ("microblog/comment/list/newest".equals(method)) {
            if(result instanceof Object[]){
                Object[] data = (Object[]) result;
                if(data.length == 2){
                    // The Long in slot 0 goes to the hook's second parameter, which is named
                    // blogId there.
                    lastItemId = (Long) data[0];
                    if(data[1] instanceof ArrayList){
                        commentEntities = (ArrayList<CommentEntity>) data[1];
                    }
                }
            }
            onNewestComments(success, lastItemId, commentEntities);
        } else if ("microblog/comment/list".equals(method)) {
            if(result instanceof Object[]){
                Object[] data = (Object[]) result;
                if(data.length == 2){
                    // Same shape as the newest-comments branch: data of {42L, list} gives
                    // onComments(success, 42, list).
                    lastItemId = (Long) data[0];
                    if(data[1] instanceof ArrayList){
                        commentEntities = (ArrayList<CommentEntity>) data[1];
                    }
                }
            }
            onComments(success, lastItemId, commentEntities);
        } else if ("microblog/uploadImage".equals(method)) {
            // Cast without a type check; a null result passes through as null.
            onImageUploaded(success, (ApiResponse<List<UploadPhoto>>) result);
        }
    }

    public void onHasUnRead(boolean isSuccess, UnReadNotice unreadNotice) {
    }

    public void onFocusDepartments(boolean isSuccess, List<Department2> departments) {
    }

    /**
     * state comes from the Integer in slot 1 of the result array.
     */
    public void onDepartmentFollowed(boolean isSuccess, Department2 department, int state) {
    }

    public void onBlogList(boolean isSuccess, List<MomentEn> blogs) {
    }

    public void onNewestLikes(boolean isSuccess, List<MomentZanInfo> likes) {
    }

    public void onLikes(boolean isSuccess, List<MomentZanInfo> likes) {
    }

    public void onBlog(boolean isSuccess, MomentEn blog) {
    }

    public void onLikeDeleted(boolean isSuccess, MomentEn blog) {
    }

    public void onLikeAdded(boolean isSuccess, MomentEn blog) {
    }

    public void onBlogDeleted(boolean isSuccess, long blogId) {
    }

    public void onReported(boolean isSuccess) {
    }

    /**
     * blog and result are never both non-null; the dispatch sets at most one of them, depending on
     * the result's type.
     */
    public void onCommentAdded(boolean isSuccess, MomentEn blog, ActionResult result) {
    }

    public void onNewestLikeNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onLikeNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onNewestAtNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onAtNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onNewestCommentNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onCommentNotices(boolean isSuccess, ArrayList<FeedItem> notices) {
    }

    public void onBlogPosted(boolean isSuccess, MomentEn blog, ActionResult obj) {
    }

    /**
     * userId is an empty string, not null, when the result tuple was malformed.
     */
    public void onBlogHomePage(boolean isSuccess,String userId,MomentOwnerEn meOwner){

    }
    /**
     * Receives an empty userId, a lastItemId of 0 and null blogs when the result tuple is
     * malformed.
     */
    public void onMoreBlogsByAuthor(boolean isSuccess, String userId, long lastItemId,ArrayList<MomentEn> blogs){

    }
    public void onCommunityList(boolean isSuccess, long lastItemId, ArrayList<CommunityItem> lists){

    }
    public void onCommentDeleted(boolean isSuccess, CommentEntity commentEntity, MomentEn moment){

    }
    public void onNewestComments(boolean isSuccess,long blogId,ArrayList<CommentEntity> comments){

    }
    public void onComments(boolean isSuccess,long blogId,ArrayList<CommentEntity> comments){

    }

    /**
     * Unlike the other hooks, this one receives the whole ApiResponse wrapper, and its type is not
     * checked before the call.
     */
    public void onImageUploaded(boolean success, ApiResponse<List<UploadPhoto>> result) {
    }
}
