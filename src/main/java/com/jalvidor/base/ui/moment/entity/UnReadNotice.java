/*
 * Holds two int notice flags behind getters only; nothing here sets them, so a fresh instance
 * returns 0 for both.
 */
package com.jalvidor.base.ui.moment.entity;

import com.jalvidor.base.base.BaseEntity;

public class UnReadNotice extends BaseEntity {
    private int has_at_notice;
    private int has_like_notice;

    public int getHas_at_notice() {
        return has_at_notice;
    }

    public int getHas_like_notice() {
        return has_like_notice;
    }
}
