/*
 * Holds a comment being written: the question and answer it belongs to, the comment and user it
 * answers, a display name and the text. Every field is filled through its setter.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class CommentDraftEn extends BaseEntity {
    private long id;
    private long question_id;
    private long qa_answer_id;
    /**
     * Like the other long ids here, this stays 0 until it is set.
     */
    private long reply_comment_id;
    /**
     * Unlike the numeric ids above, the replied-to user is kept as a String.
     */
    private String reply_user_id;
    private String comment_name;
    private String content;

    public long getId() {
        return id;
    }

    public void setQuestion_id(long question_id) {
        this.question_id = question_id;
    }

    public long getQa_answer_id() {
        return qa_answer_id;
    }

    public void setQa_answer_id(long qa_answer_id) {
        this.qa_answer_id = qa_answer_id;
    }

    public long getReply_comment_id() {
        return reply_comment_id;
    }

    public void setReply_comment_id(long reply_comment_id) {
        this.reply_comment_id = reply_comment_id;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public String getComment_name() {
        return comment_name;
    }

    public void setComment_name(String comment_name) {
        this.comment_name = comment_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }
}
