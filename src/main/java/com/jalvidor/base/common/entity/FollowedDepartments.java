/*
 * Wraps the list of followed departments, each a Department2 carrying its follow state.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class FollowedDepartments extends BaseEntity {
    public ArrayList<Department2> departments;
}
