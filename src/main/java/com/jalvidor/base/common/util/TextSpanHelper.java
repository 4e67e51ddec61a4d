/*
 * Finds hashtags and mentions in text and covers each match with a clickable TagClickListener span
 * that reports the matched text.
 */
package com.jalvidor.base.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.jalvidor.base.common.util.TagClickListener.OnTagClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSpanHelper {
    /**
     * A hashtag sits between two # marks with no # inside: in "#a#b#" only "#a#" matches, because
     * the scan resumes after it.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[^#]+#");
    /**
     * A mention is @ followed by CJK ideographs, word characters or hyphens, and it stops at the
     * first other character, such as a space.
     */
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");

    public static SpannableStringBuilder addHashTagSpans(String text, OnTagClickListener listener) {
        final SpannableStringBuilder spannable = toSpannable(text);
        addSpans(spannable, HASHTAG_PATTERN, listener);
        return spannable;
    }

    /**
     * Takes an existing builder, so it can run on the result of addHashTagSpans and add both kinds
     * of span to the same text.
     */
    public static SpannableStringBuilder addMentionSpans(SpannableStringBuilder spannable, OnTagClickListener listener) {
        addSpans(spannable, MENTION_PATTERN, listener);
        return spannable;
    }

    private static SpannableStringBuilder toSpannable(String text) {
        text = (null == text ? "" : text);
        return new SpannableStringBuilder(text);
    }

    private static SpannableStringBuilder addSpans(SpannableStringBuilder spannableStringBuilder, Pattern pattern, OnTagClickListener listener) {
        Matcher matcher = pattern.matcher(spannableStringBuilder);
        while (matcher.find()) {
            String tagText = matcher.group();
            // Exclusive-exclusive spans do not grow when text is inserted at their edges.
            spannableStringBuilder.setSpan(new TagClickListener(tagText, listener), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
