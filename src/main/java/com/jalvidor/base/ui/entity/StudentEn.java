/*
 * Holds a student's id, name and image as strings, and moves them through an Android Parcel.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class StudentEn extends BaseEntity implements Parcelable {
	public String 	student_id;
	public String 	student_name;
	public String 	student_img;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.student_id);
		dest.writeString(this.student_name);
		dest.writeString(this.student_img);
	}

	/**
	 * This public no-argument constructor is needed because declaring the Parcel constructor
	 * removes the implicit default one.
	 */
	public StudentEn() {
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them: id, name, image. Reordering
	 * either side swaps values between fields without any error.
	 */
	protected StudentEn(Parcel in) {
		this.student_id = in.readString();
		this.student_name = in.readString();
		this.student_img = in.readString();
	}

	public static final Parcelable.Creator<StudentEn> CREATOR = new Parcelable.Creator<StudentEn>() {
		@Override
		public StudentEn createFromParcel(Parcel source) {
			return new StudentEn(source);
		}

		@Override
		public StudentEn[] newArray(int size) {
			return new StudentEn[size];
		}
	};
}
