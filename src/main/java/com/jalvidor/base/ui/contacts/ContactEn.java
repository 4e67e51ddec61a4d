/*
 * Carries one contact's account, department, name, avatar URL, post and position, and can travel
 * in a Parcel or be serialized; two contacts count as the same person whenever their user_id
 * matches.
 */
package com.jalvidor.base.ui.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class ContactEn extends BaseEntity implements Parcelable,Serializable{
    private static final long serialVersionUID = 1L;
    public int user_id;
	public String account_name;
	public String department_id;
	public String department_name;
	public String staff_name;
	public String header_url;
    public int post_id;// 岗位
    public String post_name;// 岗位名称
	public int position_id;// 职位
	public String position_name;// 职位名称

    public static final Parcelable.Creator<ContactEn> CREATOR = new Creator() {
		
		@Override
		public Object createFromParcel(Parcel source) {
			// The raw Creator's Object methods forward to typed helpers that build a ContactEn.
			return readFromParcel(source);
		}
		
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
		
		public ContactEn[] createArray(int size) {
			return new ContactEn[size];
		}
		
		public ContactEn readFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel writes them; adding or moving a
			// field in one place needs the same change in the other.
			ContactEn en=new ContactEn();
			en.user_id=source.readInt();
			en.account_name=source.readString();
			en.department_id=source.readString();
			en.department_name=source.readString();
			en.staff_name=source.readString();
			en.header_url=source.readString();
            en.post_id=source.readInt();
            en.post_name=source.readString();
			en.position_id=source.readInt();
			en.position_name=source.readString();
			return en;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(user_id);
		dest.writeString(account_name);
		dest.writeString(department_id);
		dest.writeString(department_name);
		dest.writeString(staff_name);
		dest.writeString(header_url);
		dest.writeInt(post_id);
		dest.writeString(post_name);
		dest.writeInt(position_id);
        dest.writeString(position_name);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(obj instanceof ContactEn){
			// Only user_id is compared, so a selection list treats two copies with the same id as
			// one contact; hashCode returns user_id to stay consistent.
			return this.user_id == ((ContactEn)obj).user_id;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return user_id;
	}
	
}
