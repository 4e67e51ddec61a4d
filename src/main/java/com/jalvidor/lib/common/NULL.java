package com.jalvidor.lib.common;

/**
 * The payload a manager hands its observers when a response carries no data.
 */
public final class NULL {

    public static final NULL NULL = new NULL();

    private NULL() {
    }
}
