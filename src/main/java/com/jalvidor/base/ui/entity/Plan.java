/*
 * Holds a plan with experience, gold, id and name, exposed through getters and setters and
 * passable through an Android Parcel. writeToParcel and the Parcel constructor form a pair. The
 * constructor must read the same fields in the same order the writer wrote them: id as a long,
 * then name as a string. Any field added to one side has to be added at the same position on the
 * other.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class Plan extends BaseEntity implements Parcelable {

	private String experience;
	private String gold;
	private long id;
	private String name;

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
	}

	/**
	 * This public no-argument constructor is declared because declaring the Parcel constructor
	 * removes the implicit default one.
	 */
	public Plan() {
	}

	protected Plan(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
	}

	public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
		@Override
		public Plan createFromParcel(Parcel source) {
			return new Plan(source);
		}

		@Override
		public Plan[] newArray(int size) {
			return new Plan[size];
		}
	};
}
