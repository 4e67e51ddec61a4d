/*
 * One notice about activity on a topic: who acted and when, the comment and reply text, and the
 * topic it concerns with its author and attachment URLs. Every field is private and read through
 * getters. Nothing in the class assigns them, so outside reflection they keep Java defaults: 0 for
 * ids and counts, null for strings and the list.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class MessageNotice extends BaseEntity {
    private long topic_notice_id;
    private String notice_type;
    private String operate_time;
    private long sender_account_id;
    private String sender_name;
    private String sender_header_url;
    private String sender_depart_name;
    private int notice_sender_count;
    /**
     * The comment author is held apart from the sender fields, so the two may name different
     * accounts.
     */
    private long comment_author_account_id;
    private String comment_author_name;
    private String comment_content;
    private String reply_content;
    /**
     * topic_id is a long, as TopicEn's topicId is, so the two compare without narrowing.
     */
    private long topic_id;
    private String topic_title;
    private String topic_content;
    private long topic_author_account_id;
    private String topic_author_name;
    private List<String> topic_attachment_urls;

    public long getTopic_notice_id() {
        return topic_notice_id;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getOperate_time() {
        return operate_time;
    }

    public long getSender_account_id() {
        return sender_account_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getSender_header_url() {
        return sender_header_url;
    }

    public String getSender_depart_name() {
        return sender_depart_name;
    }

    public int getNotice_sender_count() {
        return notice_sender_count;
    }

    public long getComment_author_account_id() {
        return comment_author_account_id;
    }

    public String getComment_author_name() {
        return comment_author_name;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getReply_content() {
        return reply_content;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public String getTopic_content() {
        return topic_content;
    }

    public long getTopic_author_account_id() {
        return topic_author_account_id;
    }

    public String getTopic_author_name() {
        return topic_author_name;
    }

    /**
     * Returns the stored list itself, which is null when unset.
     */
    public List<String> getTopic_attachment_urls() {
        return topic_attachment_urls;
    }
}
