/*
 * Read-only credit totals: overall, month, week, cycle and current-cycle credit as doubles, plus
 * the cycle's date text and a description. It has getters only, so a field never filled reads as
 * 0.0 or null.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class CreditCount extends BaseEntity {
    private double total_credit;
    private double month_credit;
    private double week_credit;
    private double cycle_credit;
    private double current_cycle_credit;
    private String cycle_date_str;
    private String description;

    public double getTotal_credit() {
        return total_credit;
    }

    public double getMonth_credit() {
        return month_credit;
    }

    public double getWeek_credit() {
        return week_credit;
    }

    public double getCycle_credit() {
        return cycle_credit;
    }

    public double getCurrent_cycle_credit() {
        return current_cycle_credit;
    }

    public String getCycle_date_str() {
        return cycle_date_str;
    }

    public String getDescription() {
        return description;
    }
}
