/*
 * A scene entry: text content, a list of image strings and a creation time.
 */
package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class CourseSceneEn extends BaseEntity {
    public String content;
    public List<String> imgs;
    public String create_time;
}
