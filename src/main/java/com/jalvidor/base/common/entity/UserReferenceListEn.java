/*
 * Wraps a list of Staff entries, which is null until filled.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class UserReferenceListEn extends BaseEntity {
    public List<Staff> items;
}
