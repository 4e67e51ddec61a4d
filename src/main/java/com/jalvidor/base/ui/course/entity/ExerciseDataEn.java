/*
 * Holds a node's exercise data as public fields, with practice pages that each pair an exercise
 * point with an examination paper. isBreakTime turns a playback position into whole seconds; when
 * that equals a page's exercise point, it returns that page's paper as JSON.
 */
package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.lib.log.FLog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseDataEn extends BaseEntity {
    public Boolean isPlayExercise = false;
    public String node_url;
    public String node_zip_name;
    public boolean is_third = false;
    public ArrayList<PracticePage> practice_pages;
    public static final String PRACTICE_PAPES_NAME = "practice_pages";
    public static final String EXAMINATION_PAPER_NAME = "examination_paper";

    public class PracticePage extends BaseEntity implements Serializable {
        public int id;
        public int exercise_point;
        public ExaminationPaper examination_paper;
    }

    public class ExaminationPaper extends BaseEntity implements Serializable {
        public long id;
        public String name;
        public long duration;
        public int pass_line;
        public int exercise_count;
        public int total_score;
        public String description;
        public String begin_time;
        public String pass_type;
        public ArrayList exercise_list;
    }

    public Boolean getIsPlayExercise() {
        return isPlayExercise;
    }

    public void setIsPlayExercise(Boolean isPlayExercise) {
        this.isPlayExercise = isPlayExercise;
    }

    public String isBreakTime(int currentPosition) {
        FLog.d("ExerciseDataEn", "isBreakTime " + currentPosition / 1000);
        // currentPosition is divided by 1000 with integer division, so 65000 and 65999 both match
        // exercise point 65. The first matching page wins, and no match or null pages give an
        // empty string.
        if (practice_pages != null) {
            for (PracticePage practicePage : practice_pages) {
                if (practicePage.exercise_point == currentPosition / 1000) {
                    return new Gson().toJson(practicePage.examination_paper);
                }
            }
        }
        return "";
    }


}
