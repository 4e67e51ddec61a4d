/*
 * Carries two int state values and passes them through a Parcel.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class PassWay extends BaseEntity implements Parcelable {

    public int pass_state;

    public int read_state;

    public static final Creator<PassWay> CREATOR = new Creator<PassWay>() {

        @Override
        public PassWay[] newArray(int size) {
            return new PassWay[size];
        }

        @Override
        public PassWay createFromParcel(Parcel source) {
            // Reads pass_state then read_state, the order writeToParcel writes them. Changing one
            // order without the other would swap the values.
            PassWay passWay = new PassWay();
            passWay.pass_state = source.readInt();
            passWay.read_state = source.readInt();
            return passWay;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pass_state);
        dest.writeInt(read_state);
    }
}
