/*
 * Declares no members of its own, so it carries only what BaseEntity provides.
 */
package com.jalvidor.base.ui.home.entity;

import com.jalvidor.base.base.BaseEntity;

public class HomeAdvertisement extends BaseEntity {
}
