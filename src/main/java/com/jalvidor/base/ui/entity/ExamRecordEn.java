/*
 * A status, pass_type and reviewable flag, together with the list of ExamRecord rows.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class ExamRecordEn extends BaseEntity {
    public int status;
    public int pass_type;
    public boolean reviewable;
    public ArrayList<ExamRecord> records;
}
