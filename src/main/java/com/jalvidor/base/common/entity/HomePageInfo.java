package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class HomePageInfo extends BaseEntity {
    public int answer_count;
    public int comment_count;
    public String header_url;
    public String level_name;
    public int liked_count;
    public String my_focus_count;
    public String my_question_count;
    public String person_name;
    public String personal_signature;
    /** The user asked for; requestHomePageInfo sets it on the answer. */
    public String user_id;
}
