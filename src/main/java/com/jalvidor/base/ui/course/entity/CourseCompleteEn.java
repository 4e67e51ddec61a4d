package com.jalvidor.base.ui.course.entity;

/**
 * The answer to a course being completed: as for a read node, plus whether it may be evaluated.
 */
public class CourseCompleteEn extends ChapterReadEn {
    public int evaluation_state;
}
