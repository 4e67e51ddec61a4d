/*
 * Holds a user's moment profile: identity, level, signature, blog and like counts, and that user's
 * posts as MomentEn items. writeToParcel writes the fields in one fixed order and the CREATOR
 * reads them back in the same order through the setters, so both must change together.
 */
package com.jalvidor.base.ui.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class MomentOwnerEn extends BaseEntity implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeString(person_name);
        dest.writeString(header_url);
        dest.writeString(level_name);
        dest.writeString(personal_signature);
        dest.writeInt(blog_count);
        dest.writeInt(like_count);
        // writeList stores each MomentEn through the Parcel's value writing, which uses MomentEn's
        // own Parcelable support.
        dest.writeList(blogs);
    }

    /**
     * A raw Creator is used, so createFromParcel and newArray return Object; the typed helpers
     * build the actual instances.
     */
    public static final Creator<MomentOwnerEn> CREATOR = new Creator() {
        public MomentOwnerEn parseParcel(Parcel source) {
            // Builds the object with the no-arg constructor and setters instead of a Parcel
            // constructor.
            MomentOwnerEn owner = new MomentOwnerEn();
            owner.setUserId(source.readInt());
            owner.setPersonName(source.readString());
            owner.setHeaderUrl(source.readString());
            owner.setLevelName(source.readString());
            owner.setPersonalSignature(source.readString());
            owner.setBlogCount(source.readInt());
            owner.setLikeCount(source.readInt());
            // readList appends into the list the field initializer already created, so blogs is
            // not null here; MomentEn's class loader lets the Parcel find that class.
            source.readList(owner.blogs, MomentEn.class.getClassLoader());
            return owner;
        }

        public MomentOwnerEn[] newOwnerArray(int size) {
            return new MomentOwnerEn[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newOwnerArray(size);
        }
    };

    private int user_id;
    private String person_name;
    private String header_url;
    private String level_name;
    private String personal_signature;
    private int blog_count;
    private int like_count;
    /**
     * Initialized here so readList in the CREATOR has a list to fill.
     */
    private ArrayList<MomentEn> blogs = new ArrayList<>();

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public String getPersonName() {
        return person_name;
    }

    public void setPersonName(String personName) {
        this.person_name = personName;
    }

    public String getHeaderUrl() {
        return header_url;
    }

    public void setHeaderUrl(String headerUrl) {
        this.header_url = headerUrl;
    }

    public String getLevelName() {
        return level_name;
    }

    public void setLevelName(String levelName) {
        this.level_name = levelName;
    }

    public String getPersonalSignature() {
        return personal_signature;
    }

    public void setPersonalSignature(String personalSignature) {
        this.personal_signature = personalSignature;
    }

    public int getBlogCount() {
        return blog_count;
    }

    public void setBlogCount(int blogCount) {
        this.blog_count = blogCount;
    }

    public int getLikeCount() {
        return like_count;
    }

    public void setLikeCount(int likeCount) {
        this.like_count = likeCount;
    }

    public ArrayList<MomentEn> getBlogs() {
        return blogs;
    }

    public void setBlogs(ArrayList<MomentEn> blogs) {
        this.blogs = blogs;
    }
}
