/*
 * Computes an MD5 digest and returns it as 32 lowercase hex characters, or an empty string if MD5
 * is unavailable; md5String encodes the text with the platform default charset.
 */
package com.jalvidor.base.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5String(String input){
        return md5Hex(input.getBytes());
    }

    public static String md5Hex(byte[] bytes) {
        String digestStr = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            byte[] md5sum = digest.digest();
            digestStr = toHexWithSeparator(md5sum, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digestStr;
    }

    private static String toHexWithSeparator(byte[] buf, String sep) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            String hex = Integer.toHexString(b & 0xff);
            // toHexString drops the leading zero, so byte 0x0a gives "a"; the added '0' keeps two
            // digits per byte.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex).append(sep);
        }
        return sb.toString();
    }
}
