/*
 * Represents a comment as received, with two optional references describing what it points at: an
 * answer, through PostAnswerRef, or another comment, through PostCommentRef. Each reference
 * carries the quoted text and a delete flag, and the comment reference also names the user it was
 * addressed to.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class CommentEn extends BaseEntity {
    private long item_id;
    private long question_id;
    private String staff_name;
    private String content;
    private PostAnswerRef comment_to_answer;
    private PostCommentRef comment_to_comment;

    /**
     * Snapshot of the answer being commented on. isDelete reports the flag stored with it.
     */
    public static class PostAnswerRef extends BaseEntity {
        private String answer_content;
        private boolean delete;

        public String getAnswer_content() {
            return answer_content;
        }

        public boolean isDelete() {
            return delete;
        }
    }

    /**
     * Snapshot of the comment being replied to, including its author's name and numeric user id.
     */
    public static class PostCommentRef extends BaseEntity {
        private String comment_content;
        private String comment_target_name;
        private long comment_target_userId;
        private boolean delete;

        public String getComment_content() {
            return comment_content;
        }

        public String getComment_target_name() {
            return comment_target_name;
        }

        public long getComment_target_userId() {
            return comment_target_userId;
        }

        public boolean isDelete() {
            return delete;
        }
    }

    public long getItem_id() {
        return item_id;
    }

    public long getQuestion_id() {
        return question_id;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getContent() {
        return content;
    }

    public PostAnswerRef getComment_to_answer() {
        return comment_to_answer;
    }

    public PostCommentRef getComment_to_comment() {
        return comment_to_comment;
    }
}
