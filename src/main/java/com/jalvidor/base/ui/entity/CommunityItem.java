package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.moment.entity.MomentEn;

/**
 * One row of the community feed: a blog or, when type is "question", a question.
 */
public class CommunityItem extends BaseEntity {
    private String type;
    private MomentEn blog;
    private LGProblemEn question;

    public String getType() {
        return type;
    }

    public MomentEn getBlog() {
        return blog;
    }

    public LGProblemEn getQuestion() {
        return question;
    }
}
