/*
 * Tells whether a string is a mobile number by matching all of it against one precompiled pattern;
 * null gives false.
 */
package com.jalvidor.lib.util;

import java.util.regex.Pattern;

public final class RegexValidateUtil {

    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexValidateUtil() {
    }

    public static boolean checkMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
