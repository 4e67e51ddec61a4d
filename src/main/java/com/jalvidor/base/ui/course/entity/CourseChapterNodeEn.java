/*
 * One node inside a chapter: its ids, name, type, URL, read value, pass time and display flags,
 * plus a readEnd flag that callers set. Nodes compare and hash by chapter_node_id alone, so lists
 * and sets find a node by that id whatever its other fields hold. The whole node, readEnd
 * included, is parceled field by field with each boolean as a single byte, and the Parcel
 * constructor must read the fields in writeToParcel's order.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

public class CourseChapterNodeEn extends BaseEntity implements Parcelable {
    public String node_zip_name;
    private int chapter_node_id;
    private long node_id;
    private String node_name;
    private int node_type;
    private String node_url;
    private int has_read;
    private int pass_time;
    private boolean shareable;
    public boolean is_third;
    public boolean ddi_player_style;
    /**
     * Set through setReadEnd rather than describing the node, yet still parceled, so its value
     * survives a trip through a Parcel.
     */
    private boolean readEnd;

    public boolean is_third() {
        return is_third;
    }

    public boolean isDDIPlayerStyle() {
        return ddi_player_style;
    }

    /**
     * Nodes are the same node when their chapter_node_id is, so a node rebuilt from a Parcel still
     * matches.
     */
    @Override
    public boolean equals(Object o) {
        // Two nodes with the same chapter_node_id but a different node_id, name or URL are equal;
        // null and objects of other classes are never equal.
        return o instanceof CourseChapterNodeEn && ((CourseChapterNodeEn) o).chapter_node_id == chapter_node_id;
    }

    @Override
    public int hashCode() {
        // Returns chapter_node_id itself, so equal nodes always share a hash code, as HashMap and
        // HashSet require.
        return chapter_node_id;
    }

    public int getChapter_node_id() {
        return chapter_node_id;
    }

    public long getNode_id() {
        return node_id;
    }

    public String getNode_name() {
        return node_name;
    }

    public int getNode_type() {
        return node_type;
    }

    public String getNode_url() {
        return node_url;
    }

    public void setNode_url(String node_url) {
        this.node_url = node_url;
    }

    public int getHas_read() {
        return has_read;
    }

    public void setHas_read(int has_read) {
        this.has_read = has_read;
    }

    public int getPass_time() {
        return pass_time;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isReadEnd() {
        return readEnd;
    }

    public void setReadEnd(boolean readEnd) {
        this.readEnd = readEnd;
    }

    public CourseChapterNodeEn() {
    }

    /**
     * Reads strictly in writeToParcel's order; each boolean is one byte, and any non-zero value
     * means true.
     */
    protected CourseChapterNodeEn(Parcel in) {
        this.node_zip_name = in.readString();
        this.chapter_node_id = in.readInt();
        this.node_id = in.readLong();
        this.node_name = in.readString();
        this.node_type = in.readInt();
        this.node_url = in.readString();
        this.has_read = in.readInt();
        this.pass_time = in.readInt();
        this.shareable = in.readByte() != 0;
        this.is_third = in.readByte() != 0;
        this.ddi_player_style = in.readByte() != 0;
        this.readEnd = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.node_zip_name);
        dest.writeInt(this.chapter_node_id);
        dest.writeLong(this.node_id);
        dest.writeString(this.node_name);
        dest.writeInt(this.node_type);
        dest.writeString(this.node_url);
        dest.writeInt(this.has_read);
        dest.writeInt(this.pass_time);
        dest.writeByte(this.shareable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_third ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ddi_player_style ? (byte) 1 : (byte) 0);
        dest.writeByte(this.readEnd ? (byte) 1 : (byte) 0);
    }

    public static final Creator<CourseChapterNodeEn> CREATOR = new Creator<CourseChapterNodeEn>() {
        @Override
        public CourseChapterNodeEn createFromParcel(Parcel source) {
            return new CourseChapterNodeEn(source);
        }

        @Override
        public CourseChapterNodeEn[] newArray(int size) {
            return new CourseChapterNodeEn[size];
        }
    };
}
