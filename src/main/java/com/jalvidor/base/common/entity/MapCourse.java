/*
 * One course on a learning map: id, name, phase order, state string, lock flag, and finished and
 * total course counts. Every field is private and read through getters alone.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class MapCourse extends BaseEntity {
    private String id;
    private String name;
    private int phase_order;
    private String state;
    private boolean has_lock;
    /**
     * A progress ratio is course_finished_num / course_total_num, so 3 of 4 gives 75%; guard
     * against a total of 0, the default.
     */
    private int course_finished_num;
    private int course_total_num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPhase_order() {
        return phase_order;
    }

    public String getState() {
        return state;
    }

    public boolean isHas_lock() {
        return has_lock;
    }

    public int getCourse_finished_num() {
        return course_finished_num;
    }

    public int getCourse_total_num() {
        return course_total_num;
    }
}
