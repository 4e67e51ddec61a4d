/*
 * Retrofit interface for the account endpoints; each method returns a Call that sends nothing
 * until the caller executes or enqueues it, and the path strings reappear as the action names
 * AccountObserver dispatches on.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.common.entity.LoginInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AccountApi {

    @GET("certification/center/logout")
    Call<Void> logout();

    @GET("findPwdByMobile")
    Call<Map<String, String>> findPasswordByMobile(@Query("tenant_code") String tenantCode,
                                                  @Query("mobile_phone") String phoneNumber,
                                                  @Query("valid_code") String validCode);

    @POST("certification/center/login")
    Call<LoginInfo> login(@Body Map<String, String> params);

    /**
     * With encoded = true Retrofit sends the map's names and values as given, so they must already
     * be URL-encoded.
     */
    @GET("getDynamicCode")
    Call<Void> requestDynamicCode(@QueryMap(encoded = true) Map<String, String> params);

    @POST("account/changePassByBindedPhone")
    Call<Void> changePasswordByPhone(@Body Map<String, String> params);

}
