package com.belravel.common.android.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adobe page views and the video heartbeat (load, play, seek end, complete, unload, playhead),
 * kept in memory. Safe to call from any thread.
 */
public class AdobeManager {

    /** What a screen adds to the Adobe page view it tracks. */
    public interface LoadingAdobeTracker {
        HashMap<String, String> getLoadedAdobeExtraVars();

        Object getAnalyticsExtraDataObject();
    }

    public static boolean ADOBE_ENABLED = true;

    /** Page name, page detail and the extra vars joined as "name|detail|{vars}". */
    public static final List<String> PAGE_VIEWS = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> HEARTBEAT_EVENTS = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String heartbeatChannel;
    public static volatile int heartbeatPlaybackTime;

    public static void trackPageView(String pageName, String pageDetail, Map<String, String> extraVars) {
        PAGE_VIEWS.add(pageName + "|" + pageDetail + "|" + extraVars);
    }

    public static void setHeartbeatChannel(String channel) {
        heartbeatChannel = channel;
    }

    public static void trackHeartbeatVideoLoad(String major, String title, String videoId, int duration, String publisher) {
        heartbeatPlaybackTime = 0;
        HEARTBEAT_EVENTS.add("load|" + major + "|" + title + "|" + videoId + "|" + duration + "|" + publisher + "|" + heartbeatChannel);
    }

    public static void trackHeartbeatVideoPlay() {
        HEARTBEAT_EVENTS.add("play|" + heartbeatPlaybackTime);
    }

    public static void trackHeartbeatVideoSeekEnd() {
        HEARTBEAT_EVENTS.add("seekEnd|" + heartbeatPlaybackTime);
    }

    public static void trackHeartbeatVideoComplete() {
        HEARTBEAT_EVENTS.add("complete|" + heartbeatPlaybackTime);
    }

    public static void trackHeartbeatVideoUnload() {
        HEARTBEAT_EVENTS.add("unload|" + heartbeatPlaybackTime);
    }

    public static void updateHeartbeatPlaybackTime(int position) {
        heartbeatPlaybackTime = position;
    }
}
