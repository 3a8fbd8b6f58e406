/*
 * Holds one analytics event as a record of its type, names, ids and session id, stamped with the
 * time it was created; AnalyticsManager fills key and endTime for page views and ad views.
 */
package com.belravel.common.android.analytics;

/** One recorded analytics event; views also carry the key that ends them and their end time. */
public class AnalyticsAction {

    public enum ActionType {
        PAGE_VIEW, FULL_PAGE_AD_VIEW, INLINE_AD_ON_SCREEN, INLINE_AD_OFF_SCREEN, CARD_VIEW_CLICK,
        MEDIA_ITEM_CLICK, AD_PREROLL_ABORT, VOD_BEGIN, VOD_25, VOD_50, VOD_75, VOD_100, TM_PRESENCE_EVENT
    }

    public final ActionType type;
    public final String major;
    public final String minor;
    public final String id;
    public final String extra;
    public final String sessionId;
    /**
     * Set when the object is constructed, so it marks the event's start.
     */
    public final long time = System.currentTimeMillis();
    public String key;
    /**
     * Zero while a view is open; AnalyticsManager.close sets it on the first end only and ignores
     * later ends.
     */
    public long endTime;

    public AnalyticsAction(ActionType type, String major, String minor, String id, String extra, String sessionId) {
        this.type = type;
        this.major = major;
        this.minor = minor;
        this.id = id;
        this.extra = extra;
        this.sessionId = sessionId;
    }
}
