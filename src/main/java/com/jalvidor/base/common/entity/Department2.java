package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

/**
 * A department with the user's follow state: state 0 not followed, 2 followed. stateUI is -1 while
 * no follow request is running, 1 while a follow and 3 while an unfollow is being sent.
 */
public class Department2 extends BaseEntity {
    public int id;
    public String name;
    public int state;
    public int stateUI = -1;
}
