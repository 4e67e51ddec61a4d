/*
 * Describes one like on a moment: the like id, the liking user's id, name, avatar URL and
 * department, the liked blog id and the like time. The Author, HeaderUrl and Department accessors
 * read and write the like_user fields. writeToParcel and the CREATOR's parseParcel move seven
 * fields in the same order, so both must change together.
 */
package com.jalvidor.base.ui.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class MomentZanInfo extends BaseEntity implements Parcelable {

    public long like_id;
    public String like_user_id;
    public String like_user_name;
    public String like_user_header_url;
    public String like_user_department;
    public long blog_id;
    public String like_time;
    /**
     * Starts at 0 on each new object; it is not written to the Parcel, so a rebuilt copy also
     * starts at 0.
     */
    private int Flag = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(like_id);
        dest.writeString(like_user_id);
        dest.writeString(like_user_name);
        dest.writeString(like_user_header_url);
        dest.writeString(like_user_department);
        dest.writeLong(blog_id);
        dest.writeString(like_time);
    }

    /**
     * A raw Creator, so the Object-returning overrides delegate to parseParcel and
     * newZanInfoArray, which build typed results.
     */
    public static final Creator<MomentZanInfo> CREATOR = new Creator() {

        public MomentZanInfo parseParcel(Parcel source) {
            // Reads back in writeToParcel order through the setters; setAuthorId and the other
            // author setters fill the like_user fields.
            MomentZanInfo zanInfo = new MomentZanInfo();
            zanInfo.setLikeId(source.readLong());
            zanInfo.setAuthorId(source.readString());
            zanInfo.setAuthorName(source.readString());
            zanInfo.setHeaderUrl(source.readString());
            zanInfo.setDepartment(source.readString());
            zanInfo.setBlogId(source.readLong());
            zanInfo.setLikeTime(source.readString());
            return zanInfo;
        }

        public MomentZanInfo[] newZanInfoArray(int size) {
            return new MomentZanInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newZanInfoArray(size);
        }
    };

    public long getLikeId() {
        return like_id;
    }

    public void setLikeId(long id) {
        this.like_id = id;
    }

    /**
     * Returns the id of the user who liked the post, not the post's author.
     */
    public String getAuthorId() {
        return like_user_id;
    }

    public void setAuthorId(String author_id) {
        this.like_user_id = author_id;
    }

    public String getAuthorName() {
        return like_user_name;
    }

    public void setAuthorName(String author_name) {
        this.like_user_name = author_name;
    }

    public String getHeaderUrl() {
        return like_user_header_url;
    }

    public void setHeaderUrl(String header_url) {
        this.like_user_header_url = header_url;
    }

    public String getDepartment() {
        return like_user_department;
    }

    public void setDepartment(String department) {
        this.like_user_department = department;
    }

    public long getBlogId() {
        return blog_id;
    }

    public void setBlogId(long blog_id) {
        this.blog_id = blog_id;
    }

    public String getLikeTime() {
        return like_time;
    }

    public void setLikeTime(String like_time) {
        this.like_time = like_time;
    }


    public int getFlag() {
        return Flag;
    }

    public void setFlag(int flag) {
        Flag = flag;
    }
}
