/*
 * A banner with read-only fields: the biz_id and biz_type it refers to, its image, and the
 * has_entered flag, read through isHas_entered.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class LiveBannerEn extends BaseEntity {
    private long biz_id;
    private String biz_type;
    private String img;
    private boolean has_entered;

    public long getBiz_id() {
        return biz_id;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public String getImg() {
        return img;
    }

    public boolean isHas_entered() {
        return has_entered;
    }
}
