/*
 * Represents a comment on a moment: its author, its text, the comment it replies to and that
 * comment's own reply target, a list of notified users and a flag. Two transient builders hold
 * formatted versions of the comment and of the replied-to comment for display, and they are filled
 * only through setters. Author details appear twice: as public snake_case fields and as private
 * camelCase fields with getters.
 */
package com.jalvidor.base.ui.moment.entity;

import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class CommentEntity extends BaseEntity {
    public String author_id;
    public String comment_author_department;
    private long commentId;
    private String userId;
    private String userName;
    private String userHeaderUrl;
    private String content;
    private int replyCommentId;
    private String reply_comment_author_id;
    private String replay_comment_author_name;
    private String replay_comment_content;
    private String replay_comment_replay_author_id;
    private String replay_comment_replay_author_name;
    private ArrayList<MomentNotifyUser> notifyList;
    private int flag;
    /**
     * Starts null. Nothing in this class derives it from content, so whatever displays the comment
     * has to set it.
     */
    private transient SpannableStringBuilder formatContent;
    /**
     * The formatted replied-to comment. It likewise starts null and is filled only by
     * setRelyCommentFormatContent.
     */
    private transient SpannableStringBuilder relyCommentFormatContent;

    public long getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * Does not clear formatContent, so a formatted copy built earlier keeps showing the old text
     * until it is set again.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public int getReplyCommentId() {
        return replyCommentId;
    }

    public String getReply_comment_author_id() {
        return reply_comment_author_id;
    }

    public String getReplay_comment_author_name() {
        return replay_comment_author_name;
    }

    public String getReplay_comment_content() {
        return replay_comment_content;
    }

    public String getReplay_comment_replay_author_id() {
        return replay_comment_replay_author_id;
    }

    public String getReplay_comment_replay_author_name() {
        return replay_comment_replay_author_name;
    }

    public ArrayList<MomentNotifyUser> getNotifyList() {
        return notifyList;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public SpannableStringBuilder getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(SpannableStringBuilder formatContent) {
        this.formatContent = formatContent;
    }

    public SpannableStringBuilder getRelyCommentFormatContent() {
        return relyCommentFormatContent;
    }

    public void setRelyCommentFormatContent(SpannableStringBuilder relyCommentFormatContent) {
        this.relyCommentFormatContent = relyCommentFormatContent;
    }
}
