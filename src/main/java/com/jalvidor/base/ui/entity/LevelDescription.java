/*
 * One level with its name and starting exp; upgrade_need_exp is boxed, so it may be null.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class LevelDescription extends BaseEntity {
    public int item_id;
    public String level_name;
    public int start_exp;
    public Integer upgrade_need_exp;
}
