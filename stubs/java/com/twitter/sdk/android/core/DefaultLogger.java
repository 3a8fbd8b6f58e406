// Stand-in for the Twitter Kit SDK (twitter-core), which can't be had here: a logger at a minimum log level.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
