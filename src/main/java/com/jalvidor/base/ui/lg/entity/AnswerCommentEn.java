/*
 * Holds the comments on an answer as a list together with a separately stored total count. It is
 * Serializable because LGAnswerEn writes it into a Parcel with writeSerializable.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class AnswerCommentEn extends BaseEntity implements java.io.Serializable {
    private int total_count;
    private List<LGCommentEn> comment_overview;

    /**
     * Returns the comment_overview field as stored, possibly null.
     */
    public List<LGCommentEn> getCommentList() {
        return comment_overview;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setComment_overview(List<LGCommentEn> comment_overview) {
        this.comment_overview = comment_overview;
    }
}
