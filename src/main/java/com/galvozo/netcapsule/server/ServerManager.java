/*
 * Lazily creates one OkHttpClient with 15-second connect and read timeouts. Its interceptor reads
 * the base-URL property anew on every request, so setting or clearing the property takes effect
 * without rebuilding the client.
 */
package com.galvozo.netcapsule.server;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the app. When the JVM system property
 * "netcapsule.server.base_url" names a base URL (unset in production), every request goes there
 * instead, keeping its path and query.
 */
public class ServerManager {
    public static final String PROPERTY_BASE_URL = "netcapsule.server.base_url";

    private static ServerManager sServerManager;

    private final OkHttpClient mOkHttpClient;

    private ServerManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String baseUrl = System.getProperty(PROPERTY_BASE_URL);
                    // An unset or empty property, or one that HttpUrl.parse rejects with null,
                    // leaves the request as it is.
                    HttpUrl base = TextUtils.isEmpty(baseUrl) ? null : HttpUrl.parse(baseUrl);
                    if (base == null) {
                        return chain.proceed(chain.request());
                    }
                    // Only the scheme, host and port are taken from the base URL, so any path on
                    // the base URL is dropped rather than used as a prefix. A base without a port
                    // gets its scheme's default, such as 80 for http.
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(base.scheme())
                            .host(base.host())
                            .port(base.port())
                            .build();
                    // The headers, method and body are kept; only the URL changes.
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                })
                .build();
    }

    public static synchronized ServerManager getInstance(Context context) {
        // Synchronized, so concurrent first calls still build only one client and one connection
        // pool.
        if (sServerManager == null) {
            sServerManager = new ServerManager();
        }
        return sServerManager;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
