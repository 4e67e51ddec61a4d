/*
 * Read-only birthday summary: a day and a lunar date string, a new_bless flag and the list of
 * BirthdayItem rows. It has getters only, so a field never filled reads as null or false.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class BirthdayIndex extends BaseEntity {
    private String newDay;
    private String lunarDate;
    private boolean new_bless;
    private List<BirthdayItem> birth_list;

    public String getNewDay() {
        return newDay;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    public boolean isNew_bless() {
        return new_bless;
    }

    public List<BirthdayItem> getBirth_list() {
        return birth_list;
    }
}
