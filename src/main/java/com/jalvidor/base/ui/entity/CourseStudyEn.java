/*
 * Carries a course's study results (experience, coin, credit and rank) along with the course id,
 * the nested course info and an evaluation state code.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;

public class CourseStudyEn extends BaseEntity {

    public int exp;
    public int coin;
    public double credit;
    public int rank;
    public long course_id;

    public CourseInfoEn courseInfo;
    public int exaluate_state;

    public boolean isFromShareCourse = false;
}
