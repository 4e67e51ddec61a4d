/*
 * A navigation entry with an image URL and a display name.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class NavigationClassEn extends BaseEntity {
    public String img_url;
    public String name;
}
