package com.jalvidor.base.http;

import com.jalvidor.lib.thread.ThreadPool;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of the app: every request carries the HeaderInterceptor headers,
 * an empty body converts to null, any other body is read by Gson. Callbacks run on the main
 * thread.
 */
public class RequestFactory {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor())
                    .build();
        }
        return client;
    }

    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            ThreadPool.getUIHandler().post(command);
        }
    };

    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .callbackExecutor(mainThread)
                // before Gson, so that an empty body never reaches it
                .addConverterFactory(new ResponseBodyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
