/*
 * One learning route: id, name and position, read through getters, with nothing in the class
 * assigning them.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class LearningRoute extends BaseEntity {
    private int id;
    private String name;
    private int position;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
