/*
 * Holds one message id, set either directly or through the one-argument constructor.
 */
package com.jalvidor.base.ui.home.entity;

import com.jalvidor.base.base.BaseEntity;

public class HomeMessageEn extends BaseEntity {
    public int message_id;

    public HomeMessageEn() {
    }

    public HomeMessageEn(int message_id) {
        this.message_id = message_id;
    }
}
