/*
 * Three on/off flags for optional sections (department report, learning map, knowledge base); all
 * start false.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class CustomizedDisplay extends BaseEntity {
    public boolean department_report;
    public boolean learning_map;
    public boolean knowledge_base;
}
