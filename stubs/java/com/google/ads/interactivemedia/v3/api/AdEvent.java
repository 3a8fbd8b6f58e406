// Stand-in for the Google IMA SDK (not served here): only what ImaController calls.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType { LOADED, CLICKED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
