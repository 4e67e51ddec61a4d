/*
 * Wraps a list of OptionalCourseEn items, which is null until filled.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.entity.OptionalCourseEn;

import java.util.List;

public class OptionalCourseListEn extends BaseEntity {
    public List<OptionalCourseEn> items;
}
