/*
 * An empty BaseEntity subtype that declares no fields.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class NoticeCountEn extends BaseEntity {
}
