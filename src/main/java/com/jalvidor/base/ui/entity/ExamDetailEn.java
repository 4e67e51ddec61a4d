/*
 * Parcelable exam paper detail: it round-trips the superclass state, its own fields and two nested
 * Parcelables, and it derives pass, fail and reward states from raw integer and numeric fields.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 试卷详情实体
 */
public class ExamDetailEn extends ValidEn implements Parcelable {
    public long quiz_id;
    public int plan_type;
    public int arrange;
    public String name;
    public String img_url;
    public int staff_count;
    public int time;
    public int exercise_count;
    public String standard;
    public int try_count;
    public int have_try_count;
    public int rest_chance;
    public int pass_status;
    public ExamSource source;
    public Plan plan;
    public int finish_status;
    public boolean contain_subjective;
    public int reward_coin;
    public int reward_exp;
    public double reward_credit;


    /**
     * Failed means finished (finish_status 1) but not passed (pass_status 0); any other
     * finish_status makes both this and isPassed false, so finish_status 0 with pass_status 1
     * gives false for each.
     */
    public boolean isFailure() {
        return this.finish_status == 1 && this.pass_status == 0;
    }

    public boolean isPassed() {
        return this.finish_status == 1 && this.pass_status == 1;
    }

    /**
     * True if any one of credit, coin or experience is positive, so reward_credit 0.5 with coin
     * and exp at 0 returns true; zero or negative values count as no reward.
     */
    public boolean hasReward() {
        return this.reward_credit > 0 || this.reward_coin > 0 || this.reward_exp > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first, and the Parcel constructor calls super(in) first,
        // so the superclass part of the stream comes before these fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.quiz_id);
        dest.writeInt(this.plan_type);
        dest.writeInt(this.arrange);
        dest.writeString(this.name);
        dest.writeString(this.img_url);
        dest.writeInt(this.staff_count);
        dest.writeInt(this.time);
        dest.writeInt(this.exercise_count);
        dest.writeString(this.standard);
        dest.writeInt(this.try_count);
        dest.writeInt(this.have_try_count);
        dest.writeInt(this.rest_chance);
        // pass_status, finish_status, the rewards and contain_subjective are written in an order
        // that differs from their declarations; the reading constructor mirrors this write order
        // exactly, so any reordering must be made on both sides.
        dest.writeInt(this.pass_status);
        dest.writeInt(this.finish_status);
        dest.writeInt(this.reward_coin);
        dest.writeInt(this.reward_exp);
        dest.writeDouble(this.reward_credit);
        dest.writeByte(this.contain_subjective ? (byte) 1 : (byte) 0);
        // The nested source and plan go last, with the caller's flags passed through; either may
        // be null and is then read back as null.
        dest.writeParcelable(this.source, flags);
        dest.writeParcelable(this.plan, flags);
    }

    public ExamDetailEn() {
    }

    protected ExamDetailEn(Parcel in) {
        super(in);
        this.quiz_id = in.readLong();
        this.plan_type = in.readInt();
        this.arrange = in.readInt();
        this.name = in.readString();
        this.img_url = in.readString();
        this.staff_count = in.readInt();
        this.time = in.readInt();
        this.exercise_count = in.readInt();
        this.standard = in.readString();
        this.try_count = in.readInt();
        this.have_try_count = in.readInt();
        this.rest_chance = in.readInt();
        this.pass_status = in.readInt();
        this.finish_status = in.readInt();
        this.reward_coin = in.readInt();
        this.reward_exp = in.readInt();
        this.reward_credit = in.readDouble();
        this.contain_subjective = in.readByte() != 0;
        this.source = in.readParcelable(ExamSource.class.getClassLoader());
        this.plan = in.readParcelable(Plan.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExamDetailEn> CREATOR = new Parcelable.Creator<ExamDetailEn>() {
        @Override
        public ExamDetailEn createFromParcel(Parcel source) {
            return new ExamDetailEn(source);
        }

        @Override
        public ExamDetailEn[] newArray(int size) {
            return new ExamDetailEn[size];
        }
    };
}
