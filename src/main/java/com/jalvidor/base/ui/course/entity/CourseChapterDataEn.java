/*
 * One chapter of a course, holding its id, its name and the list of nodes it contains. It is
 * parceled so that it can move between Android components.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class CourseChapterDataEn extends BaseEntity implements Parcelable {
    private String chapter_id;
    private String chapter_name;
    private ArrayList<CourseChapterNodeEn> chapter_nodes;

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public ArrayList<CourseChapterNodeEn> getChapter_nodes() {
        return chapter_nodes;
    }

    public void setChapter_nodes(ArrayList<CourseChapterNodeEn> chapter_nodes) {
        this.chapter_nodes = chapter_nodes;
    }

    public CourseChapterDataEn() {
    }

    /**
     * Reads in the same order that writeToParcel writes: id, then name, then the node list. No
     * superclass fields are parceled here.
     */
    protected CourseChapterDataEn(Parcel in) {
        this.chapter_id = in.readString();
        this.chapter_name = in.readString();
        // Each node is rebuilt through CourseChapterNodeEn.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.chapter_nodes = in.createTypedArrayList(CourseChapterNodeEn.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chapter_id);
        dest.writeString(this.chapter_name);
        // Writes the list size and then each node through its own writeToParcel, so
        // CourseChapterNodeEn's field order decides the rest of the bytes.
        dest.writeTypedList(this.chapter_nodes);
    }

    public static final Creator<CourseChapterDataEn> CREATOR = new Creator<CourseChapterDataEn>() {
        @Override
        public CourseChapterDataEn createFromParcel(Parcel source) {
            return new CourseChapterDataEn(source);
        }

        @Override
        public CourseChapterDataEn[] newArray(int size) {
            return new CourseChapterDataEn[size];
        }
    };
}
