/*
 * A user who liked a topic, given by userId and name.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class TopicLikeUserEn extends BaseEntity {
    public long userId;
    public String name;
}
