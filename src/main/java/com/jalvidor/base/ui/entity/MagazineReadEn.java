/*
 * Parcelable pair of a favourite flag stored as an int and a list of image strings, written and
 * read in that order.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class MagazineReadEn extends BaseEntity implements Parcelable {

    /**
     * Kept as an int rather than a boolean, so any value passes through the parcel unchanged.
     */
    int isFavor;

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    /**
     * Null on a new instance; writeStringList writes a null list as length -1 and
     * createStringArrayList returns null for it, so null survives the round trip.
     */
    ArrayList<String> imgs;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isFavor);
        dest.writeStringList(this.imgs);
    }

    public MagazineReadEn() {
    }

    protected MagazineReadEn(Parcel in) {
        this.isFavor = in.readInt();
        this.imgs = in.createStringArrayList();
    }

    public static final Parcelable.Creator<MagazineReadEn> CREATOR = new Parcelable.Creator<MagazineReadEn>() {
        @Override
        public MagazineReadEn createFromParcel(Parcel source) {
            return new MagazineReadEn(source);
        }

        @Override
        public MagazineReadEn[] newArray(int size) {
            return new MagazineReadEn[size];
        }
    };
}
