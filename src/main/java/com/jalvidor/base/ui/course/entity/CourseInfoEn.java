/*
 * Carries one course's detail: ids, name, thumbnail, lecturer, star level, a description in text
 * and HTML, the evaluation, favor and like states, labels, the plans it belongs to, and the
 * package download fields. It crosses Android component boundaries as a Parcelable: the ValidEn
 * part goes first, then this class's fields in one fixed order that the Parcel constructor and
 * writeToParcel must share. Most flags and package fields are public and used directly, while
 * identity and display fields go through getters and a few setters.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.ui.entity.Plan;
import com.jalvidor.base.ui.entity.ValidEn;

import java.util.ArrayList;

public class CourseInfoEn extends ValidEn implements Parcelable {
    /**
     * The default constructor fills this with an empty Plan, but the Parcel constructor brings
     * back null here if null was written.
     */
    public Plan plan;
    /**
     * Unlike plan, this is not created by the default constructor, so it is null until set.
     */
    public Plan completed_in_plan;
    public int course_version;
    public boolean is_arranged;
    public boolean is_download;
    public boolean is_elective;
    public boolean is_order;
    public boolean need_update_complete_status;
    public String pack_url;
    /**
     * A long, so package sizes above the int range fit.
     */
    public long pack_size;
    public int pack_status;
    private long course_id;
    private String course_name;
    private long solution_id;
    private String thumbnail_url;
    private String lecturer_name;
    private float star_level;
    public String course_info_html;
    private String course_info;
    private int evaluation_state;
    private boolean is_favor;
    private boolean is_like;
    private ArrayList<CourseLabelEn> labels;

    public long getCourse_id() {
        return course_id;
    }

    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public long getSolution_id() {
        return solution_id;
    }

    public void setSolution_id(long solution_id) {
        this.solution_id = solution_id;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getLecturer_name() {
        return lecturer_name;
    }

    public float getStar_level() {
        return star_level;
    }

    public String getCourse_info() {
        return course_info;
    }

    public int getEvaluation_state() {
        return evaluation_state;
    }

    public boolean getIs_favor() {
        return is_favor;
    }

    public void setIs_favor(boolean is_favor) {
        this.is_favor = is_favor;
    }

    public boolean getIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public ArrayList<CourseLabelEn> getLabels() {
        return labels;
    }

    public CourseInfoEn() {
        // Gives a new object a non-null plan, so callers can read or fill it at once; the Parcel
        // constructor does not do this and keeps whatever was written.
        plan = new Plan();
    }

    /**
     * super(in) must come first because writeToParcel writes the ValidEn fields first, and every
     * later read must match the write order line by line.
     */
    protected CourseInfoEn(Parcel in) {
        super(in);
        // Both plans are read with Plan's own class loader so that the Parcel can find Plan's
        // CREATOR.
        this.plan = in.readParcelable(Plan.class.getClassLoader());
        this.completed_in_plan = in.readParcelable(Plan.class.getClassLoader());
        this.course_version = in.readInt();
        this.is_arranged = in.readByte() != 0;
        this.is_download = in.readByte() != 0;
        this.is_elective = in.readByte() != 0;
        this.is_order = in.readByte() != 0;
        this.need_update_complete_status = in.readByte() != 0;
        this.pack_url = in.readString();
        this.pack_size = in.readLong();
        this.pack_status = in.readInt();
        this.course_id = in.readLong();
        this.course_name = in.readString();
        this.solution_id = in.readLong();
        this.thumbnail_url = in.readString();
        this.lecturer_name = in.readString();
        this.star_level = in.readFloat();
        this.course_info_html = in.readString();
        this.course_info = in.readString();
        this.evaluation_state = in.readInt();
        this.is_favor = in.readByte() != 0;
        this.is_like = in.readByte() != 0;
        // A new list is made before readList fills it. If labels was null when written, writeList
        // wrote a count of -1 and this list stays empty, so null comes back as an empty list.
        this.labels = new ArrayList<CourseLabelEn>();
        in.readList(this.labels, CourseLabelEn.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.plan, flags);
        dest.writeParcelable(this.completed_in_plan, flags);
        dest.writeInt(this.course_version);
        dest.writeByte(this.is_arranged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_download ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_elective ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_order ? (byte) 1 : (byte) 0);
        dest.writeByte(this.need_update_complete_status ? (byte) 1 : (byte) 0);
        dest.writeString(this.pack_url);
        dest.writeLong(this.pack_size);
        dest.writeInt(this.pack_status);
        dest.writeLong(this.course_id);
        dest.writeString(this.course_name);
        dest.writeLong(this.solution_id);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.lecturer_name);
        dest.writeFloat(this.star_level);
        dest.writeString(this.course_info_html);
        dest.writeString(this.course_info);
        dest.writeInt(this.evaluation_state);
        dest.writeByte(this.is_favor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_like ? (byte) 1 : (byte) 0);
        // Each CourseLabelEn is written as a Serializable value, which is why CourseLabelEn
        // implements Serializable.
        dest.writeList(this.labels);
    }

    /**
     * Lets Android rebuild instances and arrays of them; it only forwards to the Parcel
     * constructor.
     */
    public static final Creator<CourseInfoEn> CREATOR = new Creator<CourseInfoEn>() {
        @Override
        public CourseInfoEn createFromParcel(Parcel source) {
            return new CourseInfoEn(source);
        }

        @Override
        public CourseInfoEn[] newArray(int size) {
            return new CourseInfoEn[size];
        }
    };
}
