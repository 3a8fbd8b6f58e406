package com.belravel.common.android.network;

import okhttp3.OkHttpClient;

/** The one OkHttp client the app shares, so connections and threads are reused. */
public class OkConnectionFactory {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getCachedClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }
}
