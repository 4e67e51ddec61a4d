/*
 * Models a live course session as parsed data, mixing public fields with private fields that are
 * reached through getters and setters. Some getters shape values rather than pass them through.
 * The thumbnail getter turns null into an empty string, and the begin-time getter returns a date
 * string that TimeUtil builds from the stored long. Room access data sits in the nested RoomInfoEn
 * list, whose key getter also maps null to an empty string.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseEn extends BaseEntity {

    public long begin_time; //开始时间
    public long end_time;
    public String header_url;
    private long uid;
    private String state;
    private String type;
    private String thumbnail_url;
    private String gensee_host;
    public String title;
    private String teacher_name;
    private String description;
    public long time;
    private String course_name;
    private String [] tags;
    public String period_intro;
    public String description_html;
    private List<RoomInfoEn> room_infos;
    public List<LiveIndustry> industries;
    public List<LiveDetailEn.LiveLabel> labels;

    /**
     * Starts at -1 so that a value the data never filled in can be told apart from zero.
     */
    public int has_record = -1;
    /**
     * Starts as an empty list, so code that reads it before any data arrives iterates nothing
     * instead of hitting null.
     */
    public List<CatalogItem> lives = new ArrayList<>();
    public int on_live_num;
    public int price;
    public String lecturer;
    public String room_uuid;
    public String signature;

    public boolean has_notification;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never returns null: a missing thumbnail comes back as an empty string.
     */
    public String getThumbnail_url() {
        return thumbnail_url == null ? "" : thumbnail_url ;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getGensee_host() {
        return gensee_host;
    }

    public void setGensee_host(String gensee_host) {
        this.gensee_host = gensee_host;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns text, not the stored long. A begin_time of 0 or below gives an empty string, and any
     * positive value is formatted by TimeUtil.formatDateTime. Code that needs the raw number reads
     * the public field instead.
     */
    public String getBegin_time() {
        return begin_time > 0 ? TimeUtil.formatDateTime(begin_time) : "";
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public List<RoomInfoEn> getRoom_infos() {
        return room_infos;
    }

    public void setRoom_infos(List<RoomInfoEn> room_infos) {
        this.room_infos = room_infos;
    }

    /**
     * Unlike getBegin_time, this formats begin_time with no range check, so 0 or a negative value
     * still goes to TimeUtil.formatDateTime.
     */
    public String getTimeStr() {
        return TimeUtil.formatDateTime(begin_time);
    }

    /**
     * This is a non-static inner class, so every instance is tied to an enclosing LiveCourseEn
     * object.
     */
    public class RoomInfoEn extends BaseEntity {
        private String room_number;
        private String k;
        private String student_client_token;

        /**
         * Maps a null k to an empty string, so callers always get a non-null value.
         */
        public String getK() {
            return k == null ? "" : k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public String getRoom_number() {
            return room_number;
        }

        public void setRoom_number(String room_number) {
            this.room_number = room_number;
        }

        public String getStudent_client_token() {
            return student_client_token;
        }

        public void setStudent_client_token(String student_client_token) {
            this.student_client_token = student_client_token;
        }
    }

}
