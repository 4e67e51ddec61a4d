/*
 * Ranking header: plan and exam names, the user's rank, time spent, best score and the rank_data
 * rows. getBestScore runs best_score through ScoreFormatter with this object's own pass_type.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.util.ScoreFormatter;

import java.util.List;

public class ExamRankEn extends BaseEntity {
    public String planName;
    public String examName;
    public String examSourceName;
    public String current_time;
    public int my_rank;
    public int pass_type;
    public String best_score;
    public String time_spend;
    public List<ExamRankEntity> rank_data;

    /**
     * The best score formatted for pass_type.
     */
    public String getBestScore() {
        return ScoreFormatter.formatScore(best_score, pass_type);
    }
}
