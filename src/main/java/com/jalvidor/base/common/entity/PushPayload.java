/*
 * Data of one push message: type and id strings plus message_id, all private and read only through
 * getters.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class PushPayload extends BaseEntity {
    private String type;
    private String id;
    private int message_id;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public int getMessage_id() {
        return message_id;
    }
}
