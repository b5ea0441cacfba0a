package com.milelix.recovery.api;

import com.milelix.recovery.InitApp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests for ApiService.URL to the server saved under "api_host" (for example
 * "http://127.0.0.1:8080"), keeping path and query. Without that setting requests pass unchanged.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = HttpUrl.parse(InitApp.getString("api_host", ""));
        if (target == null || !request.url().toString().startsWith(ApiService.URL)) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
