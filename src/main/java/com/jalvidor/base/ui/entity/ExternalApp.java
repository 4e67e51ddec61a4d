/*
 * Parcelable holder for an external app's name, download URL and open URL, each written and read
 * as a string in declaration order.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class ExternalApp extends BaseEntity implements Parcelable {
    public String app_name;
    public String down_url;
    public String open_url;

    /**
     * The only constructor takes a Parcel, so this class offers no public no-argument way to build
     * an instance.
     */
    protected ExternalApp(Parcel in) {
        app_name = in.readString();
        down_url = in.readString();
        open_url = in.readString();
    }

    public static final Creator<ExternalApp> CREATOR = new Creator<ExternalApp>() {
        @Override
        public ExternalApp createFromParcel(Parcel source) {
            return new ExternalApp(source);
        }

        @Override
        public ExternalApp[] newArray(int size) {
            return new ExternalApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor's three reads.
        dest.writeString(app_name);
        dest.writeString(down_url);
        dest.writeString(open_url);
    }
}
