/*
 * Request to answer a question: question and author ids, the text, and uploaded photo attachments.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class QaAnswerAddEn extends BaseEntity {
    public long question_id;
    public String question_author_id;
    public String content;
    public List<UploadPhoto> attachments;
}
