/*
 * Parcelable magazine with private fields behind getters and setters plus a list of
 * MagazineSubItemEn volumes; writeToParcel flattens the scalars and then the list, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class MagazineEn extends BaseEntity implements Parcelable {
    private long id;
    private String title;
    private String cover;
    private String last_update_vol;
    private long last_update_vol_id;
    private String last_update_type;
    private String last_update_url;
    private boolean is_top;
    private int total_count;
    private String desc;

    /**
     * Starts as an empty list from the no-argument constructor; setVolumes, or a parcel that
     * carried a null list, can still leave it null.
     */
    private ArrayList<MagazineSubItemEn> volumes;

    public int getTotal_count() {
        return total_count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLast_update_vol() {
        return last_update_vol;
    }

    public void setLast_update_vol(String last_update_vol) {
        this.last_update_vol = last_update_vol;
    }

    public long getLast_update_vol_id() {
        return last_update_vol_id;
    }

    public void setLast_update_vol_id(long last_update_vol_id) {
        this.last_update_vol_id = last_update_vol_id;
    }

    /**
     * Getter for is_top; its name keeps the field's underscore instead of the usual isX form.
     */
    public boolean is_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    /**
     * Returns the stored list itself, so changes the caller makes also change this object's
     * volumes.
     */
    public ArrayList<MagazineSubItemEn> getVolumes() {
        return volumes;
    }

    /**
     * Stores the given reference as it is, and null is accepted.
     */
    public void setVolumes(ArrayList<MagazineSubItemEn> volumes) {
        this.volumes = volumes;
    }

    public String getLast_update_type() {
        return last_update_type;
    }

    public void setLast_update_type(String last_update_type) {
        this.last_update_type = last_update_type;
    }

    public String getLast_update_url() {
        return last_update_url;
    }

    public void setLast_update_url(String last_update_url) {
        this.last_update_url = last_update_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order departs from the declarations: total_count and desc come before is_top,
        // and last_update_type and last_update_url come after it; the Parcel constructor follows
        // this exact order.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.last_update_vol);
        dest.writeLong(this.last_update_vol_id);
        dest.writeInt(this.total_count);
        dest.writeString(this.desc);
        dest.writeByte(this.is_top ? (byte) 1 : (byte) 0);
        dest.writeString(this.last_update_type);
        dest.writeString(this.last_update_url);
        // Volumes go last as a typed list, each item written by MagazineSubItemEn.writeToParcel; a
        // null list is written as length -1.
        dest.writeTypedList(this.volumes);
    }

    public MagazineEn() {
        this.volumes = new ArrayList<MagazineSubItemEn>();
    }

    /**
     * This constructor does not run the no-argument one, so volumes comes only from
     * createTypedArrayList and is null when a null list was written.
     */
    protected MagazineEn(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.cover = in.readString();
        this.last_update_vol = in.readString();
        this.last_update_vol_id = in.readLong();
        this.total_count = in.readInt();
        this.desc = in.readString();
        this.is_top = in.readByte() != 0;
        this.last_update_type = in.readString();
        this.last_update_url = in.readString();
        // Rebuilding uses MagazineSubItemEn.CREATOR, which reaches that class's private Parcel
        // constructor.
        this.volumes = in.createTypedArrayList(MagazineSubItemEn.CREATOR);
    }

    public static final Parcelable.Creator<MagazineEn> CREATOR = new Parcelable.Creator<MagazineEn>() {
        @Override
        public MagazineEn createFromParcel(Parcel source) {
            return new MagazineEn(source);
        }

        @Override
        public MagazineEn[] newArray(int size) {
            return new MagazineEn[size];
        }
    };
}
