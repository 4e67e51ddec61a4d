package com.jalvidor.base.ui.entity;

/**
 * One row of an exam ranking, as RankAdapter shows it (the same fields as ExamRankEntity).
 */
public class RankEn extends ExamRankEntity {
}
