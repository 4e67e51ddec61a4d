/*
 * One user's evaluation of a course: the user's name, head image URL and department, the score as
 * a float, the text, and the evaluation time as a string. It has getters only, so it is read-only
 * once filled.
 */
package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

public class CourseEvaluateEn extends BaseEntity {
    private String user_name;
    private String user_head_url;
    private String user_dept_name;
    private float user_score;
    private String content;
    private String evaluation_time;

    public String getUser_name() {
        return user_name;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public String getUser_dept_name() {
        return user_dept_name;
    }

    public float getUser_score() {
        return user_score;
    }

    public String getContent() {
        return content;
    }

    public String getEvaluation_time() {
        return evaluation_time;
    }
}
