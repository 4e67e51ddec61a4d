/*
 * Public-field holder pairing a date and a lunar date with a count.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class BirthdayTimeItem extends BaseEntity {
    public String new_date;
    public String lunar_date;
    public int count;
}
