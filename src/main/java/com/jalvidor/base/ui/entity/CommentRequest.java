/*
 * Public-field holder: the target blog and its author, the text, the comment and user replied to,
 * and the receivers.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class CommentRequest extends BaseEntity {
    public long blog_id;
    public String blog_author_id;
    public String content;
    public long reply_comment_id;
    public String reply_to_user_id;
    public ArrayList<String> receivers;
}
