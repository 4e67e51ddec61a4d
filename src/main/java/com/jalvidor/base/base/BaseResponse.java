package com.jalvidor.base.base;

/**
 * Server envelope that carries one payload.
 */
public class BaseResponse<T> {
    public T data;
}
