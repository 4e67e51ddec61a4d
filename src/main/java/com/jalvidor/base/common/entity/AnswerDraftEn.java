package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

/**
 * Answer the server refused; data lists the words it flagged.
 */
public class AnswerDraftEn extends BaseEntity {
    public List<String> data;
}
