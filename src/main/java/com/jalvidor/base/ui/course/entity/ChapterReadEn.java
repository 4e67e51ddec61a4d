package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.common.entity.CourseSceneResultEn;

/**
 * The answer to a node or outline being read: its read state with the rewards it brought.
 */
public class ChapterReadEn extends CourseSceneResultEn {
    public int read_state;
}
