/*
 * A user's study-route overview: name, department, image, position creation time and passed total,
 * all read-only, plus two public lists. study_process_list holds strings and items holds the
 * LearningRoute entries; both stay null until filled.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class StudyRouteEn extends BaseEntity {
    private String user_name;
    private String department_name;
    private String img_url;
    private String position_create_time;
    private int pass_total_num;
    public ArrayList<String> study_process_list;
    public List<LearningRoute> items;

    public String getUser_name() {
        return user_name;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getPosition_create_time() {
        return position_create_time;
    }

    public int getPass_total_num() {
        return pass_total_num;
    }
}
