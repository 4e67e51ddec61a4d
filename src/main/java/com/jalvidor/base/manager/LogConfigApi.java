package com.jalvidor.base.manager;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The server's log settings; key "data" tells whether the log files are to be uploaded.
 */
public interface LogConfigApi {

    @GET("logging/config")
    Call<Map<String, Boolean>> request();
}
