/*
 * Parcelable shop product detail with string, int and boolean fields that are written and read
 * back in one fixed order through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class MallDetailEn extends BaseEntity implements Parcelable {

    /**
     * The product id is a String here, not a number, and it is parceled with writeString.
     */
    public String product_id;

    public String product_type;
    public int inventory;
    public String product_name;
    public boolean exchangeable; // 是否可以兑换
    public String product_spec;
    public int is_num_limit;
    public String img_url;
    public int cost_fee;
    public String cost_fee_object;
    public String product_desc;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Eleven fields are written in this order. The Parcel constructor reads the same eleven in the
     * same order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.product_id);
        dest.writeInt(this.inventory);
        dest.writeString(this.product_name);
        dest.writeString(this.product_spec);
        dest.writeInt(this.is_num_limit);
        dest.writeString(this.img_url);
        dest.writeInt(this.cost_fee);
        dest.writeString(this.cost_fee_object);
        dest.writeString(this.product_desc);
        // product_type is declared second but written tenth, after product_desc; the reader
        // matches this position, not the declaration.
        dest.writeString(this.product_type);
        // The boolean is sent as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.exchangeable ? (byte) 1 : (byte) 0);
    }

    public MallDetailEn() {
    }

    /**
     * Reading out of step with writeToParcel would assign later values to the wrong fields.
     */
    protected MallDetailEn(Parcel in) {
        this.product_id = in.readString();
        this.inventory = in.readInt();
        this.product_name = in.readString();
        this.product_spec = in.readString();
        this.is_num_limit = in.readInt();
        this.img_url = in.readString();
        this.cost_fee = in.readInt();
        this.cost_fee_object = in.readString();
        this.product_desc = in.readString();
        this.product_type = in.readString();
        this.exchangeable = in.readByte() != 0;
    }

    /**
     * CREATOR is the public static field that the Parcelable mechanism looks up by name to rebuild
     * this type.
     */
    public static final Parcelable.Creator<MallDetailEn> CREATOR = new Parcelable.Creator<MallDetailEn>() {
        @Override
        public MallDetailEn createFromParcel(Parcel source) {
            return new MallDetailEn(source);
        }

        @Override
        public MallDetailEn[] newArray(int size) {
            return new MallDetailEn[size];
        }
    };
}
