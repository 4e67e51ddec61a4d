/*
 * Adds an answer comment's ids, text, author and reply target to the personal-message fields it
 * inherits, plus a transient formatted copy of the text.
 */
package com.jalvidor.base.ui.lg.entity;

import android.text.SpannableStringBuilder;

/**
 * A comment on an answer. It is shown through the personal-message formatter, hence the parent.
 */
public class LGCommentEn extends PersonalMessageEn {
    public long comment_id;
    public long answer_id;
    public String content;
    public String comment_author_id;
    public String comment_author_name;
    public String comment_author_head_url;
    private long reply_comment_id;
    /**
     * Transient, so Java serialization of this Serializable class drops it, and a deserialized
     * copy has it null.
     */
    private transient SpannableStringBuilder formatContent;

    public long getReply_comment_id() {
        return reply_comment_id;
    }

    public void setReply_comment_id(long reply_comment_id) {
        this.reply_comment_id = reply_comment_id;
    }

    public SpannableStringBuilder getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(SpannableStringBuilder formatContent) {
        this.formatContent = formatContent;
    }
}
