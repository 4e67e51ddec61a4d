/*
 * One phase of a learning map: a task with its id, name, type string, image, position, index, and
 * lock, current and pass flags. Only index and is_pass can be changed after reading, through their
 * setters. TaskType ties each constant to a lowercase string.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class MapPhase extends BaseEntity {
    private long task_id;
    private String task_name;
    private String task_type;
    private String img_url;
    private int position;
    private int index;
    private boolean has_lock;
    private boolean is_current;
    private boolean is_pass;

    /**
     * Compare task_type with getValue(), because name() yields uppercase such as COURSE while
     * getValue() gives "course".
     */
    public enum TaskType {
        COURSE("course"), EXAM("exam"), SOLUTION("solution");

        private final String value;

        TaskType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public long getTask_id() {
        return task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isHas_lock() {
        return has_lock;
    }

    public boolean isIs_current() {
        return is_current;
    }

    public boolean isIs_pass() {
        return is_pass;
    }

    public void setIs_pass(boolean is_pass) {
        this.is_pass = is_pass;
    }
}
