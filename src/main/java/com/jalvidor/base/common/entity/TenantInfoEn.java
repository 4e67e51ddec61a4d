/*
 * Tenant settings, holding whether self-registration is open.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class TenantInfoEn extends BaseEntity {
    public boolean hasOpenSelfRegister;
}
