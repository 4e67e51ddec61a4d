/*
 * Public-field holder: time, score text, time spent as an int, and a record id.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class ExamRecord extends BaseEntity {
    public String time;
    public String score;
    public int time_spend;
    public String record_id;
}
