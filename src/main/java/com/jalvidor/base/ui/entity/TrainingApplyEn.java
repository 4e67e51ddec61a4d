/*
 * Adds no members; it carries only what BaseEntity provides.
 */
package com.jalvidor.base.ui.entity;

import com.jalvidor.base.base.BaseEntity;

public class TrainingApplyEn extends BaseEntity {
}
