package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

public class CourseLabelEn extends BaseEntity {
    private String name;
    private String classification;

    public String getName() {
        return name;
    }

    public String getClassification() {
        return classification;
    }
}
