package com.fenradex.vouch365.Common;

import com.fenradex.vouch365.Interfaces.WebService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceFactory {

    public static WebService getInstance() {
        return create(new OkHttpClient.Builder());
    }

    // Every call passes its full URL; the base URL only serves the empty one.
    static WebService create(OkHttpClient.Builder client) {
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // System property "backend.url": send every request to that scheme, host and
                // port, keeping its path and query.
                Request request = chain.request();
                String backend = System.getProperty("backend.url");
                if (backend != null && !backend.isEmpty()) {
                    HttpUrl to = HttpUrl.get(backend);
                    HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });
        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebService.class);
    }
}
