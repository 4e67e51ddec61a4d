package com.jalvidor.lib.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The path part of a URL body without its query and its leading slashes, e.g.
     * "/account/getLoginInfo?id=3" gives "account/getLoginInfo".
     */
    public static String getUrlBodyTag(String body) {
        if (body == null) {
            return "";
        }
        int query = body.indexOf('?');
        String path = query >= 0 ? body.substring(0, query) : body;
        int start = 0;
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return path.substring(start);
    }
}
