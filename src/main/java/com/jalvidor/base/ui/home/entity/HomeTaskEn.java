package com.jalvidor.base.ui.home.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.entity.Plan;

/**
 * One entry of the study arrangement: a course, training class, exam or solution (item_type) of a
 * plan.
 */
public class HomeTaskEn extends BaseEntity {
    public long item_id;
    public String item_name;
    public String item_type;
    public String item_img_url;
    public String date;
    public boolean is_finished;
    public String solution_id;
    public Plan plan;

    public Plan getPlan() {
        if (plan == null) {
            plan = new Plan();
        }
        return plan;
    }
}
