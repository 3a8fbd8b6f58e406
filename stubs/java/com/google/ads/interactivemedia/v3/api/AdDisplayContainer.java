// Stand-in for the Google IMA SDK (not served here): only what ImaController calls.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public interface AdDisplayContainer {
    void setAdContainer(ViewGroup container);
}
