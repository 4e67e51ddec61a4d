/*
 * Result of a sign-in: ticket, tenant id, alias and whether the password must change.
 */
package com.jalvidor.base.common.entity;

import com.jalvidor.base.base.BaseEntity;

public class LoginInfo extends BaseEntity {
    public String ticket;
    public String tenantId;
    public String alias;
    public boolean needToChangePwd;
}
