/*
 * Describes a plan's details and its task items, and both levels can cross an Android Parcel. The
 * nine plan strings are written first and the task list last, through writeTypedList. The Parcel
 * constructor rebuilds that list with TaskItem.CREATOR, so each item goes through TaskItem's own
 * writer and reader. TaskItem identifies an item by task_id alone: equals, hashCode and compareTo
 * all depend only on that id. So two items with the same id count as duplicates in sets and sort
 * next to each other.
 */
package com.jalvidor.base.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TaskDetailEn extends ValidEn implements Parcelable {

	public String 	plan_id;
	public String 	plan_name;
	public String 	plan_type;
	public String 	end_time;
	public String 	status;
	public String 	experience;
	public String 	gold;
	public String 	plan_img_url;
	public String training_type_code_name;

	public ArrayList<TaskItem> my_task_items;
	
	public static class TaskItem extends ValidEn implements Parcelable,Comparable<TaskItem> {
		public static final String TYPE_COURSE 			= "course";
		public static final String TYPE_EXAM 			= "exam";
		public static final String TYPE_SOLUTION 		= "solution";
		public static final String TYPE_PASS_PASSED 	= "passed";
		public static final String TYPE_PASS_FAILED 	= "failed";

		public long		task_id;
		public String 	task_img_url;
		public String 	task_name;
		public String 	task_type;
		public boolean is_lock;
		public int finish_count;
		public String pass_state;
		public String progress_name;
		public int progress_current_count;
		public int progress_total_count;
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(this.task_id);
			dest.writeString(this.task_img_url);
			dest.writeString(this.task_name);
			dest.writeString(this.task_type);
			// is_lock is written as byte 1 or 0, and the reader treats any non-zero byte as true.
			dest.writeByte(this.is_lock ? (byte) 1 : (byte) 0);
			dest.writeInt(this.finish_count);
			dest.writeString(this.pass_state);
			dest.writeString(this.progress_name);
			dest.writeInt(this.progress_current_count);
			dest.writeInt(this.progress_total_count);
		}

		public TaskItem() {
		}

		/**
		 * Must read in the writer's exact order: a long id, three strings, the lock byte, the
		 * finish count, two strings, then two ints.
		 */
		protected TaskItem(Parcel in) {
			this.task_id = in.readLong();
			this.task_img_url = in.readString();
			this.task_name = in.readString();
			this.task_type = in.readString();
			this.is_lock = in.readByte() != 0;
			this.finish_count = in.readInt();
			this.pass_state = in.readString();
			this.progress_name = in.readString();
			this.progress_current_count = in.readInt();
			this.progress_total_count = in.readInt();
		}

		/**
		 * Two items are equal when their task_id values match; every other field is ignored.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null){
				if (this.task_id == ((TaskItem)o).task_id) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same scheme as
		 * Long.hashCode. For example, id 5 gives 5, and id 2^32 gives 1.
		 */
		@Override
		public int hashCode() {
			return (int) (this.task_id ^ (this.task_id >>> 32));
		}

		/**
		 * Orders items by ascending task_id. For example, ids 7 and 3 compare as 1, so sorting
		 * puts 3 first. It returns 0 exactly when equals on a non-null item would return true.
		 */
		@Override
		public int compareTo(TaskItem another) {

			if (this.task_id < another.task_id){
				return -1;
			}else if (this.task_id == another.task_id){
				return 0;
			}else {
				return 1;
			}
		}

		public static final Creator<TaskItem> CREATOR = new Creator<TaskItem>() {
			@Override
			public TaskItem createFromParcel(Parcel source) {
				return new TaskItem(source);
			}

			@Override
			public TaskItem[] newArray(int size) {
				return new TaskItem[size];
			}
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.plan_id);
		dest.writeString(this.plan_name);
		dest.writeString(this.plan_type);
		dest.writeString(this.end_time);
		dest.writeString(this.status);
		dest.writeString(this.experience);
		dest.writeString(this.gold);
		dest.writeString(this.plan_img_url);
		dest.writeString(this.training_type_code_name);
		// Written last so the reader can finish with createTypedArrayList. A null list is written
		// as a marker and read back as null.
		dest.writeTypedList(this.my_task_items);
	}

	public TaskDetailEn() {
	}

	protected TaskDetailEn(Parcel in) {
		this.plan_id = in.readString();
		this.plan_name = in.readString();
		this.plan_type = in.readString();
		this.end_time = in.readString();
		this.status = in.readString();
		this.experience = in.readString();
		this.gold = in.readString();
		this.plan_img_url = in.readString();
		this.training_type_code_name = in.readString();
		this.my_task_items = in.createTypedArrayList(TaskItem.CREATOR);
	}

	public static final Creator<TaskDetailEn> CREATOR = new Creator<TaskDetailEn>() {
		@Override
		public TaskDetailEn createFromParcel(Parcel source) {
			return new TaskDetailEn(source);
		}

		@Override
		public TaskDetailEn[] newArray(int size) {
			return new TaskDetailEn[size];
		}
	};
}
