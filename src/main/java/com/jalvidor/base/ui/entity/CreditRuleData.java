/*
 * Parcelable wrapper around a list of CreditRuleEn; the list is written as a typed list and
 * rebuilt with CreditRuleEn.CREATOR.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class CreditRuleData extends BaseEntity implements Parcelable {
    private List<CreditRuleEn> credit_rule_list;

    /**
     * No setter exists in this class, so here the list is only assigned by the Parcel constructor,
     * and it stays null on a new instance.
     */
    public List<CreditRuleEn> getCredit_rule_list() {
        return credit_rule_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1, and createTypedArrayList turns that back into null,
        // not into an empty list.
        dest.writeTypedList(this.credit_rule_list);
    }

    public CreditRuleData() {
    }

    protected CreditRuleData(Parcel in) {
        this.credit_rule_list = in.createTypedArrayList(CreditRuleEn.CREATOR);
    }

    public static final Parcelable.Creator<CreditRuleData> CREATOR = new Parcelable.Creator<CreditRuleData>() {
        @Override
        public CreditRuleData createFromParcel(Parcel source) {
            return new CreditRuleData(source);
        }

        @Override
        public CreditRuleData[] newArray(int size) {
            return new CreditRuleData[size];
        }
    };
}
