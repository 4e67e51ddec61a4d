/*
 * Outcome of one exam attempt: best and current results as strings, pass data, the plan, solution,
 * exam and record ids, remaining chances and time spent.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class ExamResult extends BaseEntity {
    public String best;
    public String result;
    public int pass_type;
    public String exam_pass_status;
    public boolean can_submit_best_score;
    public boolean containSubjective;
    public long planID;
    public String solutionID;
    public String examID;
    public String record_id;
    public String msg;
    public int rest_chance;
    public boolean reviewable;
    public int time_spend;
}
