/*
 * A title with a checked flag, built only through the two-argument constructor since no
 * no-argument one exists.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class LotteryTitleItem extends BaseEntity {
    public String title;
    public boolean check;

    public LotteryTitleItem(String title, boolean check) {
        this.title = title;
        this.check = check;
    }
}
