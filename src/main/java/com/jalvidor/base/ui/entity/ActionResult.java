package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

/**
 * Outcome of a post; data lists the words the content filter flagged.
 */
public class ActionResult extends BaseEntity {
    public int blog_id;
    public String message;
    public List<String> data;
}
