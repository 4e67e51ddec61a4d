/*
 * A reply request filled through setters with topic id, reply id and text; only topicId has a
 * getter for reading back.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class ReplyRequest extends BaseEntity {
    private long topicId;
    private long replyId;
    private String content;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
