/*
 * Groups a list of FinishLearnEn entries under one month string.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class LearnedCourseEn extends BaseEntity {
    public String month;
    public List<FinishLearnEn> data;
}
