package com.jalvidor.base.common.db.model;

import com.jalvidor.base.base.BaseEntity;

public class SessionLength extends BaseEntity {
    public String user_id;
    public String statistics_date;
    public long statistics_date_long;
    public String last_active_time;
    /**
     * Seconds in the foreground on that day.
     */
    public long stay_time;
}
