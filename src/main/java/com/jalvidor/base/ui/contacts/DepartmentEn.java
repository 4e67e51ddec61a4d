/*
 * Carries one department with its parent id, id, name, code and nested sub-departments, and can
 * travel in a Parcel or be serialized.
 */
package com.jalvidor.base.ui.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentEn extends BaseEntity implements Parcelable,Serializable{
	private static final long serialVersionUID = 1L;
	public int department_parent_id;
	public int department_id;
	public String department_name;
	public String department_code;
	public ArrayList<DepartmentEn> sub_department;

	public static final Parcelable.Creator<DepartmentEn> CREATOR = new Creator() {
		
		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}
		
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public DepartmentEn[] createArray(int size) {
			return new DepartmentEn[size];
		}
		
		public DepartmentEn readFromParcel(Parcel source) {
			DepartmentEn en=new DepartmentEn();
			// Read order mirrors writeToParcel exactly.
			en.department_parent_id=source.readInt();
			en.department_id=source.readInt();
			en.department_name=source.readString();
			en.department_code=source.readString();
			// The list is read with this class's loader so nested DepartmentEn entries written by
			// writeList can be rebuilt; the whole subtree goes through the Parcel recursively.
			en.sub_department=source.readArrayList(DepartmentEn.class.getClassLoader());
			return en;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(department_parent_id);
		dest.writeInt(department_id);
		dest.writeString(department_name);
		dest.writeString(department_code);
		// A null sub_department list is written as null and read back as null.
		dest.writeList(sub_department);
	}
}
