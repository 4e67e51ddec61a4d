/*
 * Request to ask a question: the text, recipient ids as an array, and photo attachments.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class QuestionAddEn extends BaseEntity {
    public String content;
    public String[] to_ids;
    public List<UploadPhoto> attachments;
}
