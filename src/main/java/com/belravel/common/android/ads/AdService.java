/*
 * Builds a lazy request for the server's preroll ad settings. Each subscription appends the fixed
 * path to the base URL, adds the default query parameters, sends the request with the default
 * headers and parses the JSON body into a PrerollConfig.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The ad settings the server gives.
 */
public class AdService {
    static final String PREROLL_CONFIG_PATH = "/Ads/PrerollConfig";

    /** Fetches the preroll config (JSON) when subscribed; blocks the subscribing thread. */
    public static Observable<PrerollConfig> getPrerollConfigObservable() {
        return Observable.fromCallable(() -> {
            String url = ConnectionFactory.addQueryParameters(BaseConfig.getBaseUrl() + PREROLL_CONFIG_PATH, ConnectionFactory.DEFAULT_PARAMETERS);
            Request request = new Request.Builder().url(url).headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS)).build();
            try (Response response = OkConnectionFactory.getCachedClient().newCall(request).execute()) {
                // A non-2xx status becomes an IOException, which reaches the subscriber's onError
                // instead of being parsed.
                if (!response.isSuccessful()) {
                    throw new IOException("Preroll config answered " + response.code());
                }
                // Fields absent from the JSON keep PrerollConfig's field defaults, and
                // try-with-resources closes the response once the body has been read.
                return new Gson().fromJson(response.body().charStream(), PrerollConfig.class);
            }
        });
    }
}
