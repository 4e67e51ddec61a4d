/*
 * Parcelable record of a finished learning item; writeToParcel flattens eight fields, and CREATOR
 * builds the object with the no-argument constructor and fills them back in, leaving month to that
 * constructor.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class FinishLearnEn extends BaseEntity implements Parcelable {
    public long id;
    public String type;
    public String name;
    public String thumbnail_url;
    public String pass_time;
    public int is_evaluated;
    public boolean is_elective;
    public String month;
    public Plan plan;
    public static final int EVALUATED = 1;

    /**
     * Lazily creates and keeps an empty Plan, so this never returns null.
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

    public FinishLearnEn() {
        this.month = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.pass_time);
        dest.writeInt(this.is_evaluated);
        // is_elective is sent as an int and read back as true only when it equals 1.
        dest.writeInt(this.is_elective ? 1 : 0);
        // The raw field is written, so a null plan goes out as null and is read back as null;
        // getPlan() then replaces it with an empty Plan.
        dest.writeParcelable(this.plan, 0);
    }

    public static final Parcelable.Creator<FinishLearnEn> CREATOR = new Parcelable.Creator<FinishLearnEn>() {

        @Override
        public FinishLearnEn createFromParcel(Parcel in) {
            // Building through the public constructor means month takes that constructor's initial
            // value; month is not in the parcel, so a value set before writing is not restored.
            FinishLearnEn finishLearnEn = new FinishLearnEn();
            finishLearnEn.id = in.readLong();
            finishLearnEn.type = in.readString();
            finishLearnEn.name = in.readString();
            finishLearnEn.thumbnail_url = in.readString();
            finishLearnEn.pass_time = in.readString();
            finishLearnEn.is_evaluated = in.readInt();
            finishLearnEn.is_elective = (in.readInt() == 1);
            finishLearnEn.plan = in.readParcelable(Plan.class.getClassLoader());
            return finishLearnEn;
        }

        @Override
        public FinishLearnEn[] newArray(int size) {
            return new FinishLearnEn[size];
        }
    };

}
