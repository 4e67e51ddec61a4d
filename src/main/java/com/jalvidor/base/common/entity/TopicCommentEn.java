/*
 * One comment on a topic, with author, time and text read through getters, and a reply target in
 * the public toUserId and toUserName. formatContent holds a styled SpannableStringBuilder set from
 * outside, and it is the only private field with a setter.
 */
package com.jalvidor.base.common.entity;

import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;

public class TopicCommentEn extends BaseEntity {
    private long commentId;
    private long topicId;
    private long userId;
    private String authorName;
    private String authorHeadUrl;
    private String publishTime;
    private String commentContent;
    /**
     * transient, so Java serialization and Gson by default skip it; after such a round trip it is
     * null and must be built again.
     */
    private transient SpannableStringBuilder formatContent;
    public int toUserId;
    public String toUserName;

    public long getCommentId() {
        return commentId;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getUserId() {
        return userId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorHeadUrl() {
        return authorHeadUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public SpannableStringBuilder getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(SpannableStringBuilder formatContent) {
        this.formatContent = formatContent;
    }
}
