/*
 * One saved favourite (time, image, task name and type), extending ValidEn.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.ui.entity.ValidEn;

public class MyCollectionEn extends ValidEn {
    public String favor_time;
    public String img;
    public String task_name;
    public String type;
}
