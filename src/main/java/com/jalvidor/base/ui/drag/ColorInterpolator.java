/*
 * Blends two ARGB colours held in boxed Integers by interpolating each 8-bit channel on its own
 * and packing the four results back into one int.
 */
package com.jalvidor.base.ui.drag;

/**
 * argb颜色对象变化的代码片段
 */
public class ColorInterpolator {

    public static Object interpolate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer)startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer)endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Addition binds tighter than shift, so each channel becomes (start + delta) << n; at
        // fraction 0.5, red going from 0 to 255 gives 0 + (int)127.5 = 127.
        return (startA + (int)(fraction * (endA - startA)) << 24) |
                (startR + (int)(fraction * (endR - startR)) << 16) |
                (startG + (int)(fraction * (endG - startG)) << 8) |
                (startB + (int)(fraction * (endB - startB)));
    }
}
