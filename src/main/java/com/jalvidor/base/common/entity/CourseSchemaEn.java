/*
 * Holds a course schema as one string, content, which is null until set.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class CourseSchemaEn extends BaseEntity {
    public String content;
}
