package com.jalvidor.base.ui.course.entity;

import com.jalvidor.base.base.BaseEntity;

public class ChapterReadEn extends BaseEntity {
    public int read_state;
    public int pass_state;
    public int exp;
    public int coin;
    public double credit;
    public int rank;
}
