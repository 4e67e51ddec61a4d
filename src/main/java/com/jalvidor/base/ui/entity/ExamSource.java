/*
 * Parcelable reference to the source of an exam, carrying two long ids, a name and a type string,
 * with the string constants COURSE, PLAN and SOLUTION defined alongside.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class ExamSource extends BaseEntity implements Parcelable {

    public static final String COURSE = "course";
    public static final String PLAN = "plan";
    public static final String SOLUTION = "solution";

    public long id;
    public long plan_id;
    public String name;
    public String type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, plan_id, name, type, and the Parcel constructor reads in that
        // same order; changing one side without the other shifts every later value.
        dest.writeLong(this.id);
        dest.writeLong(this.plan_id);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    public ExamSource() {
    }

    protected ExamSource(Parcel in) {
        this.id = in.readLong();
        this.plan_id = in.readLong();
        this.name = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<ExamSource> CREATOR = new Parcelable.Creator<ExamSource>() {
        @Override
        public ExamSource createFromParcel(Parcel source) {
            return new ExamSource(source);
        }

        @Override
        public ExamSource[] newArray(int size) {
            return new ExamSource[size];
        }
    };
}
