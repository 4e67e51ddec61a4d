package com.jalvidor.lib.util.code;

import java.util.UUID;

public final class UUIDCoderUtil {

    private UUIDCoderUtil() {
    }

    /**
     * A random UUID in its 36-character form, e.g. "0f8fad5b-d9cb-469f-a165-70867728950e".
     */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }
}
