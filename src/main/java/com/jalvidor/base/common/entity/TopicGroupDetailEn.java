/*
 * Details of a topic group: name, description, icon and cover URLs, topic and view counts, the
 * operator's authority string and the admin list. All are private with getters only, while each
 * AdminEntry exposes a public userId and name.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class TopicGroupDetailEn extends BaseEntity {
    private String topicGroupName;
    private String topicGroupDesc;
    private String topicGroupIconUrl;
    private String topicGroupCoverUrl;
    private int topicCount;
    private int viewCount;
    private String operatorAuth;
    private List<AdminEntry> adminList;

    public static class AdminEntry {
        public long userId;
        public String name;
    }

    public String getTopicGroupName() {
        return topicGroupName;
    }

    public String getTopicGroupDesc() {
        return topicGroupDesc;
    }

    public String getTopicGroupIconUrl() {
        return topicGroupIconUrl;
    }

    public String getTopicGroupCoverUrl() {
        return topicGroupCoverUrl;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getOperatorAuth() {
        return operatorAuth;
    }

    /**
     * Returns the list itself, which is null when unset.
     */
    public List<AdminEntry> getAdminList() {
        return adminList;
    }
}
