/*
 * Holds one piece of text appended to a question, with its creation time. It is Serializable so
 * LGProblemEn can parcel the list through writeList.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

import java.io.Serializable;

public class LGQuestionAddEn extends BaseEntity implements Serializable {
    private String content;
    private String create_time;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
