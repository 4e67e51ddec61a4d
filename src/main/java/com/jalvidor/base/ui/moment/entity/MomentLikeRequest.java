package com.jalvidor.base.ui.moment.entity;

import com.jalvidor.base.base.BaseEntity;

/**
 * Identifies a blog by its numeric id and its author's string id.
 */
public class MomentLikeRequest extends BaseEntity {
    public long blog_id;
    public String blog_author_id;
}
