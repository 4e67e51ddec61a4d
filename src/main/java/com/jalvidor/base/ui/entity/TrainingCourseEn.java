/*
 * Models a training plan with enrolment counts, application and training states, an evaluation
 * score and a list of training courses, all passable through an Android Parcel. The integer state
 * codes are defined as constant groups for plan type, pass result, application, training progress
 * and evaluation. isCanApply works out whether a new application is possible from the expiry flag
 * and the audit count against the limit. Each TrainingCourseItem parcels its own fields and
 * chapter nodes. The plan writes its course list last, so its reader can rebuild it with
 * TrainingCourseItem.CREATOR.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;

import java.util.ArrayList;

public class TrainingCourseEn extends ValidEn implements Parcelable {
	/**
	 * Several groups reuse the values 0, 1 and 2, so a code only has meaning together with the
	 * field it is compared against.
	 */
	public static final int TYPE_REQUIRED = 0;
	public static final int TYPE_ELECTIVE = 1;

	public static final int STATUS_FAIL = 0;
	public static final int STATUS_SUCCESS = 1;

	public static final int STATUS_APPLY_NOT_REGISTER = 0;
	public static final int STATUS_APPLY_AUDIT = 1;
	public static final int STATUS_APPLY_NOT_PASS = 2;
	public static final int STATUS_APPLY_PASS = 3;

	public static final int STATUS_TRAINING_NOT_BEGINNING = 0;
	public static final int STATUS_TRAINING_GOING = 1;
	public static final int STATUS_TRAINING_DONE = 2;

	public static final int STATUS_EVALUATION_NOT = 0;
	public static final int STATUS_EVALUATION_DONE = 1;

	public String 	plan_id;
	public int 		plan_type;
	public String 	name;
	public String 	training_start_time;
	public String 	training_end_time;
	public String 	description;
	public String 	img_url;
	public String[] tags;
	public int 	limit_num;
	public int 	apply_num;
	public int 	audit_num;
	public int 	apply_is_expire;
	public int 	apply_status;
	public String apply_end_time;
	public String 	principal;
	public String 	principal_phone;
	public String 	gold;
	public String 	exp;
	public int 	status;
	public int 	training_status;
	public int 	evaluation_status;
	public float 	evaluation_score;
	public ArrayList<TrainingCourseItem> training_courses;
	
	/**
	 * This is a static nested class, so items can exist without a plan. Its own status scale runs
	 * from 0 to 5 across training, sign-in, evaluation and absence, apart from the plan-level
	 * constants.
	 */
	public static class TrainingCourseItem extends BaseEntity implements Parcelable {
		public static final int STATUS_TRAINING_NOT_BEGINNING 	= 0;
		public static final int STATUS_TRAINING_GOING 			= 1;
		public static final int STATUS_TRAINING_DONE 			= 2;

		public static final int STATUS_SIGN_NOT 	= 0;
		public static final int STATUS_SIGN_WAIT	= 1;
		public static final int STATUS_SIGN_DONE	= 2;

		public static final int STATUS_EVALUATION_WAIT 	= 3;
		public static final int STATUS_EVALUATION_DONE 	= 4;

		public static final int STATUS_ABSENCE 	= 5;

		public long	course_id;
		public String 	name;
		public String 	lecturer;
		public String 	training_start_time;
		public String 	training_end_time;
		public String 	address;
		public int 	training_status;
		public int 	status;
		public double credit;
		public ArrayList<CourseChapterNodeEn> chapter_nodes;

		/**
		 * Written after chapter_nodes in the parcel, so the reader must consume the chapter list
		 * before reading this field.
		 */
		public String signing_id;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(this.course_id);
			dest.writeString(this.name);
			dest.writeString(this.lecturer);
			dest.writeString(this.training_start_time);
			dest.writeString(this.training_end_time);
			dest.writeString(this.address);
			dest.writeInt(this.training_status);
			dest.writeInt(this.status);
			dest.writeDouble(this.credit);
			dest.writeTypedList(this.chapter_nodes);
			dest.writeString(this.signing_id);
		}

		/**
		 * Starts chapter_nodes as an empty list. An item rebuilt from a parcel instead gets
		 * whatever createTypedArrayList returns, which is null if a null list was written.
		 */
		public TrainingCourseItem() {
			this.chapter_nodes = new ArrayList<>();
		}

		protected TrainingCourseItem(Parcel in) {
			this.course_id = in.readLong();
			this.name = in.readString();
			this.lecturer = in.readString();
			this.training_start_time = in.readString();
			this.training_end_time = in.readString();
			this.address = in.readString();
			this.training_status = in.readInt();
			this.status = in.readInt();
			this.credit = in.readDouble();
			this.chapter_nodes = in.createTypedArrayList(CourseChapterNodeEn.CREATOR);
			this.signing_id = in.readString();
		}

		public static final Parcelable.Creator<TrainingCourseItem> CREATOR = new Parcelable.Creator<TrainingCourseItem>() {
			@Override
			public TrainingCourseItem createFromParcel(Parcel source) {
				return new TrainingCourseItem(source);
			}

			@Override
			public TrainingCourseItem[] newArray(int size) {
				return new TrainingCourseItem[size];
			}
		};
	}

	/**
	 * True only while apply_is_expire is 0 and fewer entries are audited than limit_num allows.
	 * For example, a limit of 30 with 29 audited gives true, 30 audited gives false, and a limit
	 * of 0 gives false for any non-negative audit count. apply_num plays no part in the result.
	 */
	public boolean isCanApply() {
		return apply_is_expire == 0 && audit_num < limit_num;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.plan_id);
		dest.writeInt(this.plan_type);
		dest.writeString(this.name);
		dest.writeString(this.training_start_time);
		dest.writeString(this.training_end_time);
		dest.writeString(this.description);
		dest.writeString(this.img_url);
		// tags is written as a length-prefixed string array and comes back through
		// createStringArray, which yields null for a null array.
		dest.writeStringArray(this.tags);
		dest.writeInt(this.limit_num);
		dest.writeInt(this.apply_num);
		dest.writeInt(this.audit_num);
		dest.writeInt(this.apply_is_expire);
		dest.writeInt(this.apply_status);
		dest.writeString(this.apply_end_time);
		dest.writeString(this.principal);
		dest.writeString(this.principal_phone);
		dest.writeString(this.gold);
		dest.writeString(this.exp);
		dest.writeInt(this.status);
		dest.writeInt(this.training_status);
		dest.writeInt(this.evaluation_status);
		dest.writeFloat(this.evaluation_score);
		dest.writeTypedList(this.training_courses);
	}

	/**
	 * Starts training_courses as an empty list, so a freshly built plan can be filled or iterated
	 * without a null check. Plans rebuilt from a parcel may get null instead.
	 */
	public TrainingCourseEn() {
		this.training_courses = new ArrayList<>();
	}

	/**
	 * Reads the 23 fields in the writer's exact order. Parcel reads carry no field names, so order
	 * alone decides which value lands in which field.
	 */
	protected TrainingCourseEn(Parcel in) {
		this.plan_id = in.readString();
		this.plan_type = in.readInt();
		this.name = in.readString();
		this.training_start_time = in.readString();
		this.training_end_time = in.readString();
		this.description = in.readString();
		this.img_url = in.readString();
		this.tags = in.createStringArray();
		this.limit_num = in.readInt();
		this.apply_num = in.readInt();
		this.audit_num = in.readInt();
		this.apply_is_expire = in.readInt();
		this.apply_status = in.readInt();
		this.apply_end_time = in.readString();
		this.principal = in.readString();
		this.principal_phone = in.readString();
		this.gold = in.readString();
		this.exp = in.readString();
		this.status = in.readInt();
		this.training_status = in.readInt();
		this.evaluation_status = in.readInt();
		this.evaluation_score = in.readFloat();
		this.training_courses = in.createTypedArrayList(TrainingCourseItem.CREATOR);
	}

	public static final Parcelable.Creator<TrainingCourseEn> CREATOR = new Parcelable.Creator<TrainingCourseEn>() {
		@Override
		public TrainingCourseEn createFromParcel(Parcel source) {
			return new TrainingCourseEn(source);
		}

		@Override
		public TrainingCourseEn[] newArray(int size) {
			return new TrainingCourseEn[size];
		}
	};
}
