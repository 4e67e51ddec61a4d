/*
 * Holds one activity's id, name, description text, and its begin and end dates, all kept as raw
 * strings.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class ActivityEn extends BaseEntity {
    public int activity_id;
    public String activity_info;
    public String activity_name;
    public String begin_date;
    public String end_date;


}
