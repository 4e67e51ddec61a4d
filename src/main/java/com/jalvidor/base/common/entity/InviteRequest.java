/*
 * Request body inviting the receivers array to the question given by question_id.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class InviteRequest extends BaseEntity {
    public long question_id;
    public String[] receivers;
}
