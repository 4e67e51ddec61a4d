/*
 * An exam entry built on ValidEn; getPlan creates and stores an empty Plan when none is set, so it
 * never returns null.
 */
package com.jalvidor.base.ui.entity;

public class MyExamEn extends ValidEn {
    public String quiz_id;
    public String solution_id;
    public String name;
    public String img;
    public String score;
    public int score_type;
    public int pass_status;
    public int finish_status;
    public int rest_chance;
    public Plan plan;

    public Plan getPlan() {
        if (plan == null) {
            plan = new Plan();
        }
        return plan;
    }
}
