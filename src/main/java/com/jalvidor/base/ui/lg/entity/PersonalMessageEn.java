/*
 * Represents a notification about question-and-answer activity. It carries the message type, a
 * delete flag, a creation time, a staff member's name, organisation and avatar, the question,
 * answer and comment text it refers to, and the user being replied to. It is Serializable, and
 * LGCommentEn extends it. Comments carried inside AnswerCommentEn therefore go through Java
 * serialization together with these fields.
 */
package com.jalvidor.base.ui.lg.entity;

import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class PersonalMessageEn extends BaseEntity implements Serializable {
    private long id;
    private int type;
    private boolean delete;
    private String create_time;
    private int account_num;
    private int notifier_account_id;
    private String staff_name;
    private String staff_org;
    private String staff_header_url;
    private long question_id;
    private String question_content;
    private String answer_content;
    private String answer_comment_content;
    /**
     * Holds a display-ready form that is set only through its setter. Being transient, it is null
     * on any deserialized copy.
     */
    private transient SpannableStringBuilder answerCommentFormatContent;
    /**
     * Unlike the other fields, the reply target's id and name can be changed after loading,
     * through their setters.
     */
    private String reply_user_id;
    private String reply_user_name;
    private String reply_user_head_url;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isDelete() {
        return delete;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getAccount_num() {
        return account_num;
    }

    public int getNotifier_account_id() {
        return notifier_account_id;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getStaff_org() {
        return staff_org;
    }

    public String getStaff_header_url() {
        return staff_header_url;
    }

    public long getQuestion_id() {
        return question_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public String getAnswer_content() {
        return answer_content;
    }

    public String getAnswer_comment_content() {
        return answer_comment_content;
    }

    public SpannableStringBuilder getAnswerCommentFormatContent() {
        return answerCommentFormatContent;
    }

    public void setAnswerCommentFormatContent(SpannableStringBuilder answerCommentFormatContent) {
        this.answerCommentFormatContent = answerCommentFormatContent;
    }

    public String getReply_user_id() {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id) {
        this.reply_user_id = reply_user_id;
    }

    public String getReply_user_name() {
        return reply_user_name;
    }

    public void setReply_user_name(String reply_user_name) {
        this.reply_user_name = reply_user_name;
    }

    public String getReply_user_head_url() {
        return reply_user_head_url;
    }
}
