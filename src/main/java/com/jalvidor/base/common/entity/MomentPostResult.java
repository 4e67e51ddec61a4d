/*
 * Result of posting a moment: the new blog_id as a long.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class MomentPostResult extends BaseEntity {
    public long blog_id;
}
