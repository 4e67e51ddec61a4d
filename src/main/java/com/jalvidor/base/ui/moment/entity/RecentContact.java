/*
 * Plain value holder for one contact entry, with an owner id, the contact's user id, name,
 * department, header image URL and a last contact time. Each field has one getter and one setter,
 * and none of them checks or converts the value.
 */
package com.jalvidor.base.ui.moment.entity;

import com.jalvidor.base.base.BaseEntity;

public class RecentContact extends BaseEntity {
    /**
     * Kept separate from userId, so one object records both whose entry it is and which user it
     * points at; nothing here ties the two together.
     */
    private String ownerId;
    private String userId;
    private String userName;
    private String deptName;
    private String headerImageUrl;
    /**
     * A long with no unit fixed in this class, and nothing here sorts or compares entries by it.
     */
    private long lastContactTime;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public long getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(long lastContactTime) {
        this.lastContactTime = lastContactTime;
    }
}
