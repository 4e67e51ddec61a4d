/*
 * Represents one notice in a moment feed: its id and release time, plus the moment, comment and
 * reply-comment objects it concerns. The getters return each of these as stored, possibly null.
 */
package com.jalvidor.base.ui.moment.entity;

import com.jalvidor.base.base.BaseEntity;

public class FeedItem extends BaseEntity {
    private long noticeId;
    private String releaseTime;
    private MomentEn momentEntity;
    private CommentEntity commentEntity;
    private MomentZanInfo replyComment;

    public long getNoticeId() {
        return noticeId;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public MomentEn getMomentEntity() {
        return momentEntity;
    }

    public CommentEntity getCommentEntity() {
        return commentEntity;
    }

    public MomentZanInfo getReplyComment() {
        return replyComment;
    }
}
