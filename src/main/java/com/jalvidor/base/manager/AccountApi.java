package com.jalvidor.base.manager;

import c.b.a_2;
import c.b.f;
import c.b.o;
import c.b.t;
import c.b.u_2;
import c.b_2;

import com.jalvidor.base.common.entity.LoginResult;

import java.util.Map;

/**
 * These path strings are the same action names AccountObserver dispatches on. Renaming a path
 * without updating AccountObserver silently drops its callback.
 */
public interface AccountApi {

    @f(a = "certification/center/logout")
    b_2<Void> logout();

    @f(a = "findPwdByMobile")
    b_2<Map<String, String>> findPasswordByMobile(@t(a = "tenant_code") String tenantCode,
                                                  @t(a = "mobile_phone") String phoneNumber,
                                                  @t(a = "valid_code") String validCode);

    @o(a = "certification/center/login")
    b_2<LoginResult> login(@a_2 Map<String, String> params);

    @f(a = "getDynamicCode")
    b_2<Void> requestDynamicCode(@u_2(a = true) Map<String, String> params);

    @o(a = "account/changePassByBindedPhone")
    b_2<Void> changePasswordByPhone(@a_2 Map<String, String> params);

}
