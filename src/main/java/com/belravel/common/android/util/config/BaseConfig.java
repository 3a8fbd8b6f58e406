package com.belravel.common.android.util.config;

import android.content.Context;

import com.belravel.nfl.eagles.R;

/** Settings every app shares; filled from resources by {@link #loadBaseContextConfig(Context)}. */
public class BaseConfig {
    protected static String baseUrl;

    protected static void loadBaseContextConfig(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    /** R.string.base_url, without a trailing slash. */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /** The base URL of another league's content (base URL + "/" + league); the app's own for none. */
    public static String getBaseUrl(String leagueOverride) {
        if (leagueOverride == null || leagueOverride.isEmpty()) {
            return getBaseUrl();
        }
        return getBaseUrl() + "/" + leagueOverride;
    }
}
