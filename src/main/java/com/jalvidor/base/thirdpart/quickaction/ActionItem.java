/*
 * A plain holder for a menu entry's title, icon, background, click listener and text colour;
 * nothing here reads the values.
 */
package com.jalvidor.base.thirdpart.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction menu. A text colour of -1 keeps the layout's default colour.
 */
public class ActionItem {

    private String title;
    private Drawable icon;
    private Drawable background;
    private View.OnClickListener clickListener;
    /**
     * The -1 default marks no colour chosen. Opaque white is also -1 as an int colour, so it reads
     * the same as the default.
     */
    private int textColor = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
