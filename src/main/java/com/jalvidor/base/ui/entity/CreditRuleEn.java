/*
 * Rule name and credit pair that implements Parcelable, so it can be put in a Bundle or Intent.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class CreditRuleEn extends BaseEntity implements Parcelable {
    public String name;
    public String credit;

    public CreditRuleEn() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Changing one order without the
     * other would swap name and credit.
     */
    protected CreditRuleEn(Parcel in) {
        this.name = in.readString();
        this.credit = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.credit);
    }

    /**
     * The Creator Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CreditRuleEn> CREATOR = new Creator<CreditRuleEn>() {
        @Override
        public CreditRuleEn createFromParcel(Parcel source) {
            return new CreditRuleEn(source);
        }

        @Override
        public CreditRuleEn[] newArray(int size) {
            return new CreditRuleEn[size];
        }
    };
}
