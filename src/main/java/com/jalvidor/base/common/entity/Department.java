package com.jalvidor.base.common.entity;

/**
 * A department of the organisation tree: a Department2 with its parent and whether it has
 * sub-departments.
 */
public class Department extends Department2 {
    public int parent_id;
    public boolean has_subdivision;
}
