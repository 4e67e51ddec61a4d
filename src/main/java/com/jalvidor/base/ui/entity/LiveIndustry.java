/*
 * Holds one industry name in a public field.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class LiveIndustry extends BaseEntity {
    public String name;
}
