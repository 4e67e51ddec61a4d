/*
 * Holds a plan summary with id, name, category, end time, rewards, status, image and finish rate,
 * passable through an Android Parcel. The writer and the Parcel constructor list the same nine
 * fields in the same order: plan_id as a long, seven strings, then finish_rate as an int. Any new
 * field must be placed identically on both sides.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskEn extends ValidEn implements Parcelable {

	/**
	 * Type and status codes are kept as strings; STATUS_FAIL has the same text as ValidEn.INVALID.
	 */
	public static final String TYPE_TRAINING = "trainingClass";
	public static final String TYPE_ELECTIVE = "microCourse";
	public static final String STATUS_FAIL = "invalid";
	public static final String STATUS_UNREAD = "unread";
	public static final String STATUS_INREAD = "inread";
	public static final String STATUS_SUCCESS = "passed";

	public long	plan_id;
	public String 	plan_name;
	public String 	plan_category;
	public String 	end_time;
	public String 	gold;
	public String 	experience;
	public String 	status;
	public String 	img_url;
	public int finish_rate;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.plan_id);
		dest.writeString(this.plan_name);
		dest.writeString(this.plan_category);
		dest.writeString(this.end_time);
		dest.writeString(this.gold);
		dest.writeString(this.experience);
		dest.writeString(this.status);
		dest.writeString(this.img_url);
		dest.writeInt(this.finish_rate);
	}

	public TaskEn() {
	}

	protected TaskEn(Parcel in) {
		this.plan_id = in.readLong();
		this.plan_name = in.readString();
		this.plan_category = in.readString();
		this.end_time = in.readString();
		this.gold = in.readString();
		this.experience = in.readString();
		this.status = in.readString();
		this.img_url = in.readString();
		this.finish_rate = in.readInt();
	}

	public static final Creator<TaskEn> CREATOR = new Creator<TaskEn>() {
		@Override
		public TaskEn createFromParcel(Parcel source) {
			return new TaskEn(source);
		}

		@Override
		public TaskEn[] newArray(int size) {
			return new TaskEn[size];
		}
	};
}
