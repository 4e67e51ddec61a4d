/*
 * Byte-level and display formatting helpers. The toBytes overloads write values least-significant
 * byte first, the insert overloads copy those bytes into a buffer at an offset, and byteToInt
 * undoes sign extension. The string helpers strip trailing zeros, and format abbreviates values
 * above 999 to thousands using the shared DecimalFormat.
 */
package com.jalvidor.lib.util;

import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * Formats with one decimal place and a literal K suffix. For example, 1500 × 0.001 gives
     * "1.5K" and 25000 gives "25.0K".
     */
    public static final DecimalFormat format = new DecimalFormat("#0.0K");

    /**
     * 将char转byte数组，一共两个字节
     */
    public static byte[] toBytes(char value) {
        byte[] result = new byte[2];
        for (int i = 0; i < result.length; i++) {
            // Byte i holds bits 8i to 8i+7. For example, int 0x01020304 gives {0x04, 0x03, 0x02,
            // 0x01}.
            result[i] = (byte) (value >>> (i * 8));
        }
        return result;
    }

    /**
     * 将short转byte数组，一共两个字节
     */
    public static byte[] toBytes(short value) {
        byte[] result = new byte[2];
        for (int i = 0; i < result.length; i++) {
            // The short is sign-extended to int before shifting, but only the low 16 bits reach
            // the two bytes, so the result is the same.
            result[i] = (byte) (value >>> (i * 8));
        }
        return result;
    }

    /**
     * 将int转为数组，一共四个字节
     */
    public static byte[] toBytes(int value) {
        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value >>> (i * 8));
        }
        return result;
    }

    /**
     * 将long转byte数组，一共8个字节
     */
    public static byte[] toBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (value >>> (i * 8));
        }
        return result;
    }

    /**
     * 将short插入到buf中
     *
     * @param start 在buf中的开始位置
     * @param buf   目标buffer
     * @param value 要插入的值
     */
    public static void insert(int start, byte[] buf, short value) {
        // buf must hold at least start+2 bytes, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(toBytes(value), 0, buf, start, 2);
    }

    /**
     * 将int插入到buf中
     *
     * @param start 在buf中的开始位置
     * @param buf   目标buffer
     * @param value 要插入的值
     */
    public static void insert(int start, byte[] buf, int value) {
        System.arraycopy(toBytes(value), 0, buf, start, 4);
    }

    /**
     * 将long插入到buf中
     *
     * @param start 在buf中的开始位置
     * @param buf   目标buffer
     * @param value 要插入的值
     */
    public static void insert(int start, byte[] buf, long value) {
        System.arraycopy(toBytes(value), 0, buf, start, 8);
    }

    /**
     * byte转无符号int
     */
    public static int byteToInt(byte value) {
        int number = (int) value;
        // Adds 256 to negative bytes, so (byte)0xFF, which is -1, becomes 255.
        return number < 0 ? number + 256 : number;
    }

    public static String subZeroAndDot(String s){
        // Only strings with a dot after the first char are trimmed, so "100" stays intact. "1.500"
        // becomes "1.5", and "2.0" becomes "2." and then "2".
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static String format(String numStr){
        try {
            // Non-numeric input is caught and returned unchanged, as is any value of 999 or less.
            double d = Double.valueOf(numStr);
            if (d > 999) {//如果大于999  需要缩写  999缩写还是999
                numStr = format.format(d * 0.001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numStr;
    }

    public static String format(int d){
        String numStr = null;
        try {
            // Values up to 999 go through Integer.toString, so 999 stays "999" while 1000 becomes
            // "1.0K".
            if (d > 999) {//如果大于999  需要缩写  999缩写还是999
                numStr = format.format(d * 0.001);
                return numStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.toString(d);
    }

}
