/*
 * Holds a course scene's outcome: coin, credit, exp, pass state and rank, with credit the only
 * fractional value.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class CourseSceneResultEn extends BaseEntity {
    public int coin;
    public double credit;
    public int exp;
    public int pass_state;
    public int rank;
}
