package com.belravel.common.android.network;

/**
 * The outcome of a request made by {@link ConnectionFactory}: the status code and the body bytes
 * (null when the body was not downloaded).
 */
public class Connection {
    public final int responseCode;
    public final byte[] data;

    public Connection(int responseCode, byte[] data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public boolean successfulResponse() {
        return responseCode >= 200 && responseCode < 300;
    }
}
