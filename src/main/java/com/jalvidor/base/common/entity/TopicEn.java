/*
 * One topic post with author details, text, counts and flags, plus the Parcelable code that lets
 * it pass between Android components. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order and with the same kinds, since a Parcel carries no field
 * names. The like and comment counts and the like, stick, manager and requesting flags can change
 * after reading; the rest is read-only.
 */
package com.jalvidor.base.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class TopicEn extends BaseEntity implements Parcelable {
    private long topicId;
    private long topicGroupId;
    private long userId;
    private long authorId;
    private String authorName;
    private String authorHeadUrl;
    private String departmentName;
    private String positionName;
    private String topicName;
    private String topicContent;
    private String publishTime;
    private int likeCount;
    private int commentCount;
    private boolean likeFlag;
    /**
     * A boxed Boolean, so an absent value stays null instead of turning into false.
     */
    private Boolean stickFlag;
    private boolean manager;
    private boolean requesting;
    private ArrayList<String> attachmentUriList;

    public boolean isStickFlag() {
        // Both null and false give false; only a true value gives true.
        return stickFlag != null && stickFlag;
    }

    public long getTopicId() {
        return topicId;
    }

    public long getTopicGroupId() {
        return topicGroupId;
    }

    public long getUserId() {
        return userId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorHeadUrl() {
        return authorHeadUrl;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setStickFlag(Boolean stickFlag) {
        this.stickFlag = stickFlag;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public ArrayList<String> getAttachmentUriList() {
        return attachmentUriList;
    }

    public TopicEn() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four longs, seven strings, two ints, then
     * the flags and the list. A new field must be added at the same spot in both methods.
     */
    protected TopicEn(Parcel in) {
        this.topicId = in.readLong();
        this.topicGroupId = in.readLong();
        this.userId = in.readLong();
        this.authorId = in.readLong();
        this.authorName = in.readString();
        this.authorHeadUrl = in.readString();
        this.departmentName = in.readString();
        this.positionName = in.readString();
        this.topicName = in.readString();
        this.topicContent = in.readString();
        this.publishTime = in.readString();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        // Booleans travel as bytes, 1 for true and 0 for false, and any nonzero byte reads back as
        // true.
        this.likeFlag = in.readByte() != 0;
        // readValue pairs with writeValue, which records the value's type, so a null stickFlag
        // comes back as null rather than false.
        this.stickFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.manager = in.readByte() != 0;
        this.requesting = in.readByte() != 0;
        // createStringArrayList pairs with writeStringList and builds a new ArrayList from the
        // written strings.
        this.attachmentUriList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.topicId);
        dest.writeLong(this.topicGroupId);
        dest.writeLong(this.userId);
        dest.writeLong(this.authorId);
        dest.writeString(this.authorName);
        dest.writeString(this.authorHeadUrl);
        dest.writeString(this.departmentName);
        dest.writeString(this.positionName);
        dest.writeString(this.topicName);
        dest.writeString(this.topicContent);
        dest.writeString(this.publishTime);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeByte(this.likeFlag ? (byte) 1 : (byte) 0);
        dest.writeValue(this.stickFlag);
        dest.writeByte(this.manager ? (byte) 1 : (byte) 0);
        dest.writeByte(this.requesting ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.attachmentUriList);
    }

    /**
     * Parcel readers use CREATOR to rebuild a TopicEn and to size arrays; Parcelable requires a
     * static field with this name.
     */
    public static final Creator<TopicEn> CREATOR = new Creator<TopicEn>() {
        @Override
        public TopicEn createFromParcel(Parcel source) {
            return new TopicEn(source);
        }

        @Override
        public TopicEn[] newArray(int size) {
            return new TopicEn[size];
        }
    };
}
