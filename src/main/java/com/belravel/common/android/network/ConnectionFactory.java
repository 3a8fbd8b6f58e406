/*
 * Sends blocking HTTP requests through OkHttp and returns a Connection with the status code and,
 * when asked, the body bytes. The full getConnection merges query parameters from the shared
 * DEFAULT_PARAMETERS, the last known location and the caller, and appends them to the URL. It then
 * sets the shared DEFAULT_HEADERS followed by the caller's, and runs the request on a copy of the
 * shared client with its own timeouts. The JSON overload posts with the default headers only and
 * keeps the shared client's timeouts. Both shared maps are read on every request, so a change
 * reaches all later requests.
 */
package com.belravel.common.android.network;

import android.location.Location;

import com.belravel.nba.mobile.geofence.GeofenceManager;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds and runs blocking HTTP requests. DEFAULT_PARAMETERS and DEFAULT_HEADERS are filled at
 * start-up by Config and sent with every request that asks for them.
 */
public class ConnectionFactory {

    public enum RequestMethod {GET, POST}

    public static final Map<String, String> DEFAULT_PARAMETERS = new HashMap<>();
    public static final Map<String, String> DEFAULT_HEADERS = new HashMap<>();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** "lat" and "long" of the last known location; empty when none is known. */
    public static Map<String, String> getGeoParameters() {
        HashMap<String, String> params = new HashMap<>();
        Location location = GeofenceManager.getLastKnownLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("long", String.valueOf(location.getLongitude()));
        }
        return params;
    }

    /** Appends the parameters, URL-encoded, with '?' or, when the URL has a query, '&'. */
    public static String addQueryParameters(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean hasQuery = url.indexOf('?') >= 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!hasQuery) {
                builder.append('?');
                hasQuery = true;
            } else if (builder.charAt(builder.length() - 1) != '?' && builder.charAt(builder.length() - 1) != '&') {
                builder.append('&');
            }
            // Pairs follow the map's iteration order, and encode writes a null value as "key=".
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    public static Connection getConnection(String url, RequestMethod method, byte[] data, Map<String, String> headers,
                                           Map<String, String> parameters, boolean addDefaultParameters,
                                           boolean addGeoParameters, boolean download, int connectTimeOut,
                                           int readTimeOut) throws IOException {
        // Each later putAll overwrites earlier keys, so a caller parameter beats a geo one, which
        // beats a default. For example, DEFAULT_PARAMETERS {v: 1} plus parameters {v: 2} sends v=2
        // once.
        HashMap<String, String> query = new HashMap<>();
        if (addDefaultParameters) {
            query.putAll(DEFAULT_PARAMETERS);
        }
        if (addGeoParameters) {
            query.putAll(getGeoParameters());
        }
        if (parameters != null) {
            query.putAll(parameters);
        }
        Request.Builder request = new Request.Builder().url(addQueryParameters(url, query));
        addHeaders(request, headers);
        if (method == RequestMethod.GET) {
            request.get();
        } else {
            // Only POST reaches here, and OkHttp rejects a POST without a body, hence the empty
            // array for null data. The body has no media type, so no Content-Type comes from it.
            request.method(method.name(), RequestBody.create(null, data == null ? new byte[0] : data));
        }
        // newBuilder keeps the shared client's connection pool and dispatcher. The timeouts set
        // here are in milliseconds and apply only to this request.
        OkHttpClient client = OkConnectionFactory.getCachedClient().newBuilder()
                .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .build();
        return execute(client, request.build(), download);
    }

    /** POSTs the JSON body with the default headers. */
    public static Connection getConnection(String url, JSONObject postJsonBody) throws IOException {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, String.valueOf(postJsonBody)));
        addHeaders(request, null);
        // download is true here, so the body, when present, is read into the Connection.
        return execute(OkConnectionFactory.getCachedClient(), request.build(), true);
    }

    private static void addHeaders(Request.Builder request, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : DEFAULT_HEADERS.entrySet()) {
            // header() replaces any earlier value of the same name, so the caller's headers, set
            // after the defaults, win on a clash.
            request.header(entry.getKey(), entry.getValue());
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Connection execute(OkHttpClient client, Request request, boolean download) throws IOException {
        // The body must be read inside this block, because closing the Response releases it. A
        // non-2xx status does not throw; only a failed call throws, as IOException.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A missing body, or download false, gives null data even on success.
            return new Connection(response.code(), download && body != null ? body.bytes() : null);
        }
    }

    private static String encode(String value) {
        try {
            // A null value becomes "", and the encoder turns spaces into '+'. The Java platform
            // must support UTF-8, so the catch is not reached.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
