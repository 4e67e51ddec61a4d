/*
 * Declares no members; whatever it carries comes from BaseEntity.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

public class LGNameIdEn extends BaseEntity {
}
