package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class PageInfo extends BaseEntity {
    public int total_size;
    public int current_index;
    public int index;
    /** What a request for one page of the study arrangement also sends. */
    public int size;
    public String order_by;
    public String type;
    public long classification_id;
}
