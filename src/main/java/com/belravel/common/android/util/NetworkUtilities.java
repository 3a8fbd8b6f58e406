package com.belravel.common.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class NetworkUtilities {

    /** The decoded value of the first query parameter of that name, or null when it is absent. */
    public static String getQueryParameterValue(URL url, String name) {
        return YCUrl.queryValue(url.getQuery(), name, false);
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
