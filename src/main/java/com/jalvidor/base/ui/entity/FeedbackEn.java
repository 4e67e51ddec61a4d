/*
 * Parcelable feedback entry holding one long id and six strings for the content, state and time
 * and for the reply side; CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

/**
 * 手机端学员意见反馈实体
 */
public class FeedbackEn extends BaseEntity implements Parcelable {
    //反馈编号
    public long user_feedback_id;
    //反馈内容
    public String user_feedback_content;
    //反馈状态
    public String user_feedback_state;
    //反馈时间
    public String user_feedback_time;
    //回复人
    public String user_feedback_reply_man;
    //回复内容
    public String user_feedback_reply;
    //回复时间
    public String user_feedback_reply_time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long id goes first and the six strings follow in declaration order; the Parcel
        // constructor reads them in the same sequence, so a new field must be added at the same
        // position in both places.
        dest.writeLong(this.user_feedback_id);
        dest.writeString(this.user_feedback_content);
        dest.writeString(this.user_feedback_state);
        dest.writeString(this.user_feedback_time);
        dest.writeString(this.user_feedback_reply_man);
        dest.writeString(this.user_feedback_reply);
        dest.writeString(this.user_feedback_reply_time);
    }

    public FeedbackEn() {
    }

    /**
     * Null strings survive the round trip, because writeString and readString carry null as its
     * own marker.
     */
    protected FeedbackEn(Parcel in) {
        this.user_feedback_id = in.readLong();
        this.user_feedback_content = in.readString();
        this.user_feedback_state = in.readString();
        this.user_feedback_time = in.readString();
        this.user_feedback_reply_man = in.readString();
        this.user_feedback_reply = in.readString();
        this.user_feedback_reply_time = in.readString();
    }

    public static final Parcelable.Creator<FeedbackEn> CREATOR = new Parcelable.Creator<FeedbackEn>() {
        @Override
        public FeedbackEn createFromParcel(Parcel source) {
            return new FeedbackEn(source);
        }

        @Override
        public FeedbackEn[] newArray(int size) {
            return new FeedbackEn[size];
        }
    };
}
