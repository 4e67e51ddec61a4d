package com.jalvidor.base.common.util;

import android.text.TextUtils;

import com.jalvidor.lib.util.NumberUtils;

/**
 * Formats exam scores for display. Numeric scores (pass type 0) lose trailing zeros, so "85.50"
 * shows as "85.5" and "90.0" as "90"; other pass types are shown as given.
 */
public class ScoreFormatter {

    public static String formatScore(String score, int passType) {
        if (TextUtils.isEmpty(score)) {
            return "0";
        }
        return passType != 0 ? score : NumberUtils.subZeroAndDot(score.trim());
    }
}
