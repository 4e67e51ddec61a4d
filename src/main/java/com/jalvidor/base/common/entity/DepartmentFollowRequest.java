package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

/**
 * Follows (state 2) or unfollows (state 0) one department.
 */
public class DepartmentFollowRequest extends BaseEntity {
    public int department_id;
    public int state;
}
