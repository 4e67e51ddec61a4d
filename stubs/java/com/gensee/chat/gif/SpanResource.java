// Stand-in for the Gensee live SDK: the emoticon table (text code -> picture) and the conversion
// of text with emoticon codes into spans. The pictures are plain coloured dots.
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpanResource {
    private static final String[] NAMES = {"smile", "laugh", "wink", "cry", "angry", "shy", "cool",
            "sleepy", "surprise", "kiss", "sweat", "bye", "good", "clap", "heart", "flower",
            "coffee", "sun", "moon", "star"};
    private static final Map<String, Drawable> BROW_MAP = new LinkedHashMap<>();

    public static synchronized Map<String, Drawable> getBrowMap(Context context) {
        if (BROW_MAP.isEmpty()) {
            int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            for (int i = 0; i < NAMES.length; i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.HSVToColor(new float[]{i * 360f / NAMES.length, 0.7f, 0.9f}));
                dot.setSize(size, size);
                dot.setBounds(0, 0, size, size);
                BROW_MAP.put("[" + NAMES[i] + "]", dot);
            }
        }
        return BROW_MAP;
    }

    /** Text with every known emoticon code shown as its picture. */
    public static CharSequence convetToSpan(String text, Context context) {
        SpannableString span = new SpannableString(text);
        for (Map.Entry<String, Drawable> entry : getBrowMap(context).entrySet()) {
            int from = text.indexOf(entry.getKey());
            while (from >= 0) {
                int to = from + entry.getKey().length();
                span.setSpan(new ImageSpan(entry.getValue()), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(entry.getKey(), to);
            }
        }
        return span;
    }
}
