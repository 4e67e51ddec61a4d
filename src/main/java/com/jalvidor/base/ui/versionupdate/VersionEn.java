/*
 * Carries the server's version-check answer between components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same order: the flag as a byte, then new_version,
 * description and download_url. Any mismatch shifts every later field.
 */
package com.jalvidor.base.ui.versionupdate;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

/**
 * The newest app version as the server offers it.
 */
public class VersionEn extends BaseEntity implements Parcelable {
    public boolean has_new_version;
    public String new_version;
    public String description;
    public String download_url;

    public VersionEn() {
    }

    protected VersionEn(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        has_new_version = in.readByte() != 0;
        new_version = in.readString();
        description = in.readString();
        download_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (has_new_version ? 1 : 0));
        dest.writeString(new_version);
        dest.writeString(description);
        dest.writeString(download_url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by Bundle.getParcelable to rebuild instances, as the update dialog does from its
     * arguments.
     */
    public static final Creator<VersionEn> CREATOR = new Creator<VersionEn>() {
        @Override
        public VersionEn createFromParcel(Parcel in) {
            return new VersionEn(in);
        }

        @Override
        public VersionEn[] newArray(int size) {
            return new VersionEn[size];
        }
    };
}
