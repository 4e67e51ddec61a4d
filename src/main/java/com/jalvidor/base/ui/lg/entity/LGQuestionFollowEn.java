/*
 * Represents a followed question, held as its numeric id and text.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class LGQuestionFollowEn extends BaseEntity {
    public long question_id;
    public String content;
}
