/*
 * Plain record of one user's activity for upload; next chains records into a singly linked list,
 * and null ends the chain.
 */
package com.jalvidor.base.common.util;

import com.jalvidor.base.common.db.model.SessionLength;

public class UpdateUploadData {
    public UpdateUploadData next = null;
    public SessionLength sessionLength;
    /**
     * 活跃用户id
     */
    public String userId;

    /**
     * 新增用户
     */
    public boolean isNewUsage;
    /**
     * 是否是昨天的数据
     */
    public boolean isYesterday;
    public long timeActive;
    public long stayTime;

    /**
     * startTime is stored unchanged as timeActive and endTime as stayTime; sessionLength and next
     * stay null until they are assigned.
     */
    public UpdateUploadData(String userId, boolean isNewUsage, boolean isYesterday, long startTime, long endTime) {
        this.userId = userId;
        this.isNewUsage = isNewUsage;
        this.isYesterday = isYesterday;
        timeActive = startTime;
        stayTime = endTime;
    }

    @Override
    public String toString() {
        return "UpdateUploadData{" +
                "userId=" + userId +
                ", isNewUsage=" + isNewUsage +
                ", isYesterday=" + isYesterday +
                ", timeActive=" + timeActive +
                ", stayTime=" + stayTime +
                ", sessionLengthEn" + sessionLength +
                '}';
    }
}
