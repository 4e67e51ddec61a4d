/*
 * A course entry with public fields; getPlan stores a new empty Plan when plan is null, so it
 * never returns null.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class OptionalCourseEn extends BaseEntity {
    public long id;
    public String name;
    public String type;
    public String thumbnail_url;
    public String publish_time;
    public String solution_id;
    public Plan plan;

    public Plan getPlan() {
        if (plan == null) {
            plan = new Plan();
        }
        return plan;
    }
}
