// Stand-in for the Twitter Kit SDK (twitter-core), which can't be had here: takes the config it is initialised with.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
