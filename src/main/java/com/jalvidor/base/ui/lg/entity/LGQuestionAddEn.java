package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class LGQuestionAddEn extends BaseEntity {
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
