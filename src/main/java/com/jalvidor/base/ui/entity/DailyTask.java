/*
 * Public-field holder: position, action code, task name, and exp and gold amounts.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class DailyTask extends BaseEntity {
    public int pos;
    public int action;
    public String task_name;
    public int exp;
    public int gold;
}
