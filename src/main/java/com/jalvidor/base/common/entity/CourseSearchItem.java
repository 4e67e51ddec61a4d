package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.entity.Plan;

public class CourseSearchItem extends BaseEntity {
    public String date;
    public boolean is_finished;
    public long item_id;
    public String item_img_url;
    public String item_name;
    public String item_type;
    public Plan plan;
    public String solution_id;
}
