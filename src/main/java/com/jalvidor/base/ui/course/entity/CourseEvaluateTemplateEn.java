/*
 * A BaseEntity subclass that adds no fields or methods of its own.
 */
package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

public class CourseEvaluateTemplateEn extends BaseEntity {
}
