/*
 * Summarises a question, with answer, follow and view counts in public fields. The text and the
 * hot and top flags are private and have getters only.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class LGLastestSujectEn extends BaseEntity {
    public long question_id;
    public int answer_cnt;
    public int follow_cnt;
    public int view_cnt;
    private String content;
    private boolean hot;
    private boolean top;

    public String getContent() {
        return content;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isTop() {
        return top;
    }
}
