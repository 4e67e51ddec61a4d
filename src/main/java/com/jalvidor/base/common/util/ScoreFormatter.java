package com.jalvidor.base.common.util;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Formats exam scores for display. Numeric scores (pass type 0) lose trailing zeros, so "85.50"
 * shows as "85.5" and "90.0" as "90"; other pass types and non-numeric text are shown as given.
 */
public class ScoreFormatter {

    public static String formatScore(String score, int passType) {
        if (TextUtils.isEmpty(score)) {
            return "0";
        }
        if (passType != 0) {
            return score;
        }
        try {
            BigDecimal value = new BigDecimal(score.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return score;
        }
    }
}
