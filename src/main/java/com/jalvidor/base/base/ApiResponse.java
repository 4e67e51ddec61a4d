package com.jalvidor.base.base;

import android.os.Bundle;

/**
 * Envelope handed to observers: the payload in data, the request's own values in extras.
 */
public class ApiResponse<T> extends BaseResponse<T> {
    public long flag;
    public long status;
    public long id;
    public long targetId;
    public long value;
    public int statusCode;
    public int offset;
    public boolean isEnd;
    public Long start;
    public Bundle extras = new Bundle();
}
