/*
 * A course label with a name and a classification; it is Serializable so that CourseInfoEn can
 * parcel its label list.
 */
package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class CourseLabelEn extends BaseEntity implements Serializable {
    private String name;
    private String classification;

    public String getName() {
        return name;
    }

    public String getClassification() {
        return classification;
    }
}
