/*
 * Names one module with an enable flag, and can be sent through an Android Parcel as just the
 * module string.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class Module extends BaseEntity implements Parcelable {
    public static final String LIVE = "live";

    public String module;
    public boolean enable;

    /**
     * This is the only declared constructor, so there is no default one. It reads back the single
     * string that writeToParcel writes.
     */
    protected Module(Parcel in) {
        module = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(module);
    }

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };
}
