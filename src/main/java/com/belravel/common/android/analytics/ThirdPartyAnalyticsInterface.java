package com.belravel.common.android.analytics;

import java.util.ArrayList;

/** Hooks through which the app hands events to a third-party analytics service. */
public interface ThirdPartyAnalyticsInterface {
    void trackEvent(String eventName);

    void trackEventWithExtras(String eventName, ArrayList<String> extras);

    void startTrackingMediaItem(String mediaID, double mediaContentDuration, String contentName, String contentType);

    void trackMediaEvent(String eventName, String mediaName, double playTime);
}
