/*
 * Parcelable record of one course history entry: writeToParcel flattens the ids, the strings, two
 * booleans as bytes and a nested Plan, and the Parcel constructor, reached through CREATOR, reads
 * them back in the identical order.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseHistoryEn extends ValidEn implements Parcelable {

    public long task_id;
    public long id;

    public String task_type;
    public String name;
    public String thumbnail_url;
    public String view_time;
    public String solution_id;
    public String solutionId;
    public boolean is_elective;

    public boolean isCheck;

    private Plan plan;

    /**
     * Creates and stores an empty Plan on first call, so callers never get null here, even when
     * the parcel carried a null plan.
     */
    public Plan getPlan() {
        if (plan == null) {
            plan = new Plan();
        }
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written before task_id, the reverse of their declaration order; the constructor
        // also reads id first, so the two sequences must be edited together.
        dest.writeLong(this.id);
        dest.writeLong(this.task_id);
        dest.writeString(this.task_type);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.view_time);
        dest.writeString(this.solution_id);
        dest.writeString(this.solutionId);
        // Booleans travel as one byte each, 1 for true and 0 for false; reading treats any
        // non-zero byte as true.
        dest.writeByte(this.is_elective ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        // The raw field is written, not getPlan(), so a plan that was never requested goes out as
        // null and comes back as null.
        dest.writeParcelable(this.plan, 0);
    }

    public CourseHistoryEn() {
    }

    protected CourseHistoryEn(Parcel in) {
        this.id = in.readLong();
        this.task_id = in.readLong();
        this.task_type = in.readString();
        this.name = in.readString();
        this.thumbnail_url = in.readString();
        this.view_time = in.readString();
        this.solution_id = in.readString();
        this.solutionId = in.readString();
        this.is_elective = in.readByte() != 0;
        this.isCheck = in.readByte() != 0;
        this.plan = in.readParcelable(Plan.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseHistoryEn> CREATOR = new Parcelable.Creator<CourseHistoryEn>() {
        @Override
        public CourseHistoryEn createFromParcel(Parcel source) {
            return new CourseHistoryEn(source);
        }

        @Override
        public CourseHistoryEn[] newArray(int size) {
            return new CourseHistoryEn[size];
        }
    };
}
