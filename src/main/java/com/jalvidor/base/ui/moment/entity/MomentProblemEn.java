/*
 * Holds a question linked to a share, with its id, text and answer count, and carries it across
 * Android components as a Parcel.
 */
package com.jalvidor.base.ui.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class MomentProblemEn extends BaseEntity implements Parcelable {

    private long ShareId;
    private String Content;
    private int AnswerCount;

    public MomentProblemEn() {

    }

    public long getShareId() {
        return ShareId;
    }

    public void setShareId(long shareId) {
        ShareId = shareId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getAnswerCount() {
        return AnswerCount;
    }

    public void setAnswerCount(int answerCount) {
        AnswerCount = answerCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a long, a String and an int; parseParcel reads the same three in that order, so
        // both must stay in step.
        dest.writeLong(ShareId);
        dest.writeString(Content);
        dest.writeInt(AnswerCount);
    }

    /**
     * A raw Creator, so its overrides return Object and delegate to typed helpers that build the
     * object through the no-arg constructor and setters.
     */
    public static final Parcelable.Creator<MomentProblemEn> CREATOR = new Parcelable.Creator() {
        public MomentProblemEn parseParcel(Parcel source) {
            MomentProblemEn problem = new MomentProblemEn();
            problem.setShareId(source.readLong());
            problem.setContent(source.readString());
            problem.setAnswerCount(source.readInt());
            return problem;
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        public MomentProblemEn[] newProblemArray(int size) {
            return new MomentProblemEn[size];
        }

        @Override
        public Object[] newArray(int size) {
            return newProblemArray(size);
        }
    };
}
