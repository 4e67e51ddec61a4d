package com.jalvidor.base.common.entity;

import com.jalvidor.base.ui.home.entity.HomeTaskEn;

/**
 * One course search result: an entry of the study arrangement.
 */
public class CourseSearchItem extends HomeTaskEn {
}
