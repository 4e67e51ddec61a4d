/*
 * Practice outcome: coin, exp and rank, plus three state integers: state, current_state and to_do.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class PracticeResultData extends BaseEntity {
    public int coin;
    public int exp;
    public int rank;
    public int state;
    public int current_state;
    public int to_do;
}
