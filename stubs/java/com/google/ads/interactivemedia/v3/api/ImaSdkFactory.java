// Stand-in for the Google IMA SDK (not served here): only what ImaController calls.
// Every ad request is answered with a "no ads" error, so the content follows.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer() {
            @Override
            public void setAdContainer(ViewGroup container) {
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            @Override
            public void setAdTagUrl(String url) {
            }

            @Override
            public void setAdDisplayContainer(AdDisplayContainer container) {
            }
        };
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader() {
            private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

            @Override
            public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
                errorListeners.add(listener);
            }

            @Override
            public void addAdsLoadedListener(AdsLoadedListener listener) {
            }

            @Override
            public void requestAds(AdsRequest request) {
                // Answered later on the main thread, as the SDK does.
                new Handler(Looper.getMainLooper()).post(() -> {
                    AdError error = new AdError("No ads in the VAST response");
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(() -> error);
                    }
                });
            }
        };
    }
}
