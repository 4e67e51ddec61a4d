/*
 * A clickable span that draws its text in a link color with no underline; subclasses supply
 * onClick and may override getTextColor, where 0 means the app's link_text_color.
 */
package com.jalvidor.base.common.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;

public abstract class LinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint tp) {
        if (getTextColor() == 0) {
            tp.setColor(ElnApplication.getInstance().getResources().getColor(R.color.link_text_color));
        } else {
            tp.setColor(getTextColor());
        }

        tp.setUnderlineText(false);
    }

    protected int getTextColor() {
        return 0;
    }

}
