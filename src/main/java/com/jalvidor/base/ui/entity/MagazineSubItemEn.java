/*
 * Parcelable volume entry of a magazine with an id, a label, a cover, a type and a URL; MagazineEn
 * stores a list of these and rebuilds it through this class's CREATOR.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class MagazineSubItemEn extends BaseEntity implements Parcelable {
    private long volume_id;
    private String volume;
    private String cover;
    private String type;
    private String url;

    public final static String TYPE_URL = "url";
    public final static String TYPE_H5 = "h5";
    public long getVolume_id() {
        return volume_id;
    }

    public void setVolume_id(long volume_id) {
        this.volume_id = volume_id;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is volume_id, volume, cover, type, url, matched one to one by the private
        // Parcel constructor; a change on one side shifts every later field on the other.
        dest.writeLong(this.volume_id);
        dest.writeString(this.volume);
        dest.writeString(this.cover);
        dest.writeString(this.type);
        dest.writeString(this.url);
    }

    /**
     * Leaves every field at its default: 0 for volume_id and null for the strings.
     */
    public MagazineSubItemEn() {
    }

    /**
     * Private, so outside code can create instances from a parcel only through CREATOR, as
     * MagazineEn's createTypedArrayList does.
     */
    private MagazineSubItemEn(Parcel in) {
        this.volume_id = in.readLong();
        this.volume = in.readString();
        this.cover = in.readString();
        this.type = in.readString();
        this.url = in.readString();
    }

    /**
     * newArray only allocates the array, and its slots start as null.
     */
    public static final Parcelable.Creator<MagazineSubItemEn> CREATOR = new Parcelable.Creator<MagazineSubItemEn>() {
        @Override
        public MagazineSubItemEn createFromParcel(Parcel source) {
            return new MagazineSubItemEn(source);
        }

        @Override
        public MagazineSubItemEn[] newArray(int size) {
            return new MagazineSubItemEn[size];
        }
    };
}
