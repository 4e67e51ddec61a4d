/*
 * A training sign result: code, status, message, address, and start and end times as strings.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class TrainingSignEn extends BaseEntity {
    public int code;
    public int status;
    public String message;
    public String address;
    public String start_time;
    public String end_time;
}
