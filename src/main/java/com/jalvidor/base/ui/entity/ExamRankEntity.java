/*
 * One rank row. It stores no pass type, so getScore takes one from the caller, such as the
 * ExamRankEn's pass_type, and formats score with it.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.util.ScoreFormatter;

public class ExamRankEntity extends BaseEntity {
    public int rank;
    public String staff_name;
    public String img;
    public String score;
    public String time_spend;

    public String getScore(int passType) {
        return ScoreFormatter.formatScore(score, passType);
    }
}
