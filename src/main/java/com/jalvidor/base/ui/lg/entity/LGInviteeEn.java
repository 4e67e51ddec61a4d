/*
 * Wraps a list of invited people under the key items.
 */
package com.jalvidor.base.ui.lg.entity;

import com.jalvidor.base.base.BaseEntity;

import java.util.List;

public class LGInviteeEn extends BaseEntity {
    public List<LGInvitedPeopleEn> items;
}
