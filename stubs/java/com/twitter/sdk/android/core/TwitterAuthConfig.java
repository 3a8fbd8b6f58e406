// Stand-in for the Twitter Kit SDK (twitter-core), which can't be had here: takes the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
