/*
 * A live item with read-only fields; begin_time, a millisecond timestamp, also feeds getDay and
 * getMonth through beginCalendar.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.Calendar;

public class LiveItem extends BaseEntity {
    public long begin_time;
    private long id;
    private String name;
    private String img;
    private String lecture;
    private String type;
    private String status;
    private int rest_count;
    private boolean has_study;

    /**
     * Day of month of begin_time.
     */
    public int getDay() {
        return beginCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month of begin_time, 1 to 12.
     */
    public int getMonth() {
        // Calendar.MONTH counts from 0, so January comes back as 0 and the +1 turns it into 1.
        return beginCalendar().get(Calendar.MONTH) + 1;
    }

    /**
     * Builds a new Calendar on each call in the device's default time zone, so day and month
     * follow local time: the same begin_time can fall on different days in different zones.
     */
    private Calendar beginCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(begin_time);
        return calendar;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLecture() {
        return lecture;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getRest_count() {
        return rest_count;
    }

    public boolean isHas_study() {
        return has_study;
    }
}
