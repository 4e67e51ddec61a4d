/*
 * Error body from the server: a numeric code and a message.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class ApiError extends BaseEntity {
    public int errorCode;
    public String message;
}
