/*
 * Builds the one ApiService proxy used for server calls. getInstance hands out the proxy held by a
 * nested holder class, which creates it by passing the base URL to BaseApi's initRetrofit on a
 * fresh Api. setClient overrides BaseApi's hook with an OkHttp client that runs the header
 * interceptor first and then logging.
 */
package com.milelix.recovery.api;

import com.milelix.recovery.retrofit.BaseApi;
import com.milelix.recovery.utils.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Api extends BaseApi {

    private static final long CONNECT_TIMEOUT = 10;
    private static final long READ_TIMEOUT = 10;
    private static final long WRITE_TIMEOUT = 10;

    public static ApiService getInstance() {
        return ApiHolder.apiService;
    }

    /**
     * The JVM initializes this holder only when getInstance first reads apiService, so the proxy
     * is built lazily and exactly once, with no explicit locking.
     */
    private static class ApiHolder {
        private static final ApiService apiService = new Api().initRetrofit("https://api.recovery.example").create(ApiService.class);
    }


    @Override
    protected OkHttpClient setClient() {
        OkHttpClient.Builder build = new OkHttpClient().newBuilder();
        build.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        build.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        build.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        build.retryOnConnectionFailure(true);
        build.addInterceptor(new HeaderInterceptor());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message ->
                LogUtils.i("OkHttp", message));
        // Request lines only: bodies and headers carry passwords and access tokens
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        build.addInterceptor(interceptor);
        return build.build();
    }
}
