/*
 * A topic being composed: title, content, group, place name with optional coordinates, and ids of
 * uploaded attachments, all set through setters. The local photo Uris are held apart in
 * attachments, the only field with a getter.
 */
package com.jalvidor.base.common.entity;

import android.net.Uri;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;
import java.util.Set;

public class TopicDraft extends BaseEntity {
    private String title;
    private String content;
    private int topicGroupId;
    private String addressName;
    /**
     * Boxed Doubles, so a missing location is null rather than 0.0, which is a real coordinate.
     */
    private Double latitude;
    private Double longitude;
    private ArrayList<Long> attachmentIdList;
    // the local photos; the server gets their uploaded ids (attachmentIdList)
    private transient Set<Uri> attachments;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopicGroupId(int topicGroupId) {
        this.topicGroupId = topicGroupId;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAttachmentIdList(ArrayList<Long> attachmentIdList) {
        this.attachmentIdList = attachmentIdList;
    }

    public Set<Uri> getAttachments() {
        return attachments;
    }

    /**
     * Stores the set passed in, not a copy, so later changes by the caller show here.
     */
    public void setAttachments(Set<Uri> attachments) {
        this.attachments = attachments;
    }
}
