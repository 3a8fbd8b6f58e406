/*
 * Records analytics events into three in-memory lists. Plain actions go to ACTIONS. Page views and
 * full-page ad views go to their own lists: open returns a random key, and close stamps the end
 * time on the entry with that key. Each event carries the current session's id, or null if
 * startSession has not run yet, so startSession must come first for events to carry an id;
 * YinzActivity calls it on each resume.
 */
package com.belravel.common.android.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The app's analytics, kept in memory: the actions registered, the page views and the full-page ad
 * views (each open until ended by the key its start returned). Safe to call from any thread.
 */
public class AnalyticsManager {

    /** The Google advertising id; empty means "limit ad tracking". */
    public static String advertisingId = "";

    public static Session currentSession;

    public static final List<AnalyticsAction> ACTIONS = Collections.synchronizedList(new ArrayList<AnalyticsAction>());
    public static final List<AnalyticsAction> PAGE_VIEWS = Collections.synchronizedList(new ArrayList<AnalyticsAction>());
    public static final List<AnalyticsAction> AD_VIEWS = Collections.synchronizedList(new ArrayList<AnalyticsAction>());

    /** A visit to the app; events made through it carry its id. */
    public static class Session {
        public final String id = UUID.randomUUID().toString();

        /**
         * Takes id before minor, unlike the AnalyticsAction constructor, and passes them on in the
         * constructor's order.
         */
        public AnalyticsAction getEvent(AnalyticsAction.ActionType type, String major, String id, String minor, String extra) {
            return new AnalyticsAction(type, major, minor, id, extra, this.id);
        }
    }

    /**
     * Synchronized so that two threads starting at once create only one session; an existing
     * session is kept, so later events share its id.
     */
    public static synchronized void startSession() {
        if (currentSession == null) {
            currentSession = new Session();
        }
    }

    public static boolean hasCurrentSession() {
        return currentSession != null;
    }

    public static void registerAction(AnalyticsAction action) {
        ACTIONS.add(action);
    }

    public static void registerCardViewClickEvent(String major, String minor, String typeMinor, String appId) {
        register(AnalyticsAction.ActionType.CARD_VIEW_CLICK, major, minor, typeMinor, appId);
    }

    public static void registerMediaItemClickEvent(String major, String minor, String mediaId, String extra) {
        register(AnalyticsAction.ActionType.MEDIA_ITEM_CLICK, major, minor, mediaId, extra);
    }

    public static void registerInlineAdOnScreenEvent(String major, String minor, String typeMinor, String extra, String position, boolean isDFPAd) {
        // The stored extra is the position, with ",dfp" appended for DFP ads: position "3" gives
        // "3", or "3,dfp" for a DFP ad.
        register(AnalyticsAction.ActionType.INLINE_AD_ON_SCREEN, major, minor, typeMinor, position + (isDFPAd ? ",dfp" : ""));
    }

    public static void registerInlineAdOffScreenEvent(String major, String minor, String typeMinor, String extra, String position) {
        register(AnalyticsAction.ActionType.INLINE_AD_OFF_SCREEN, major, minor, typeMinor, position);
    }

    /** Opens a page view; returns the key that ends it. */
    public static String startPageView(String major, String minor, String id, String extra) {
        return open(PAGE_VIEWS, AnalyticsAction.ActionType.PAGE_VIEW, major, minor, id, extra);
    }

    public static void endPageView(String key) {
        close(PAGE_VIEWS, key);
    }

    /** Opens a full-page ad view; returns the key that ends it. */
    public static String startFullPageAdView(String major, String minor, String adId, String teamAnalyticsId) {
        return open(AD_VIEWS, AnalyticsAction.ActionType.FULL_PAGE_AD_VIEW, major, minor, adId, teamAnalyticsId);
    }

    public static void endFullPageAdView(String key) {
        close(AD_VIEWS, key);
    }

    private static void register(AnalyticsAction.ActionType type, String major, String minor, String id, String extra) {
        // Read once into a local so that the null check and the id come from the same session,
        // even if another thread sets it between them.
        Session session = currentSession;
        ACTIONS.add(new AnalyticsAction(type, major, minor, id, extra, session == null ? null : session.id));
    }

    private static String open(List<AnalyticsAction> views, AnalyticsAction.ActionType type, String major, String minor, String id, String extra) {
        Session session = currentSession;
        AnalyticsAction view = new AnalyticsAction(type, major, minor, id, extra, session == null ? null : session.id);
        // A fresh random UUID for each start, so repeated starts of the same page get distinct
        // keys and each end closes only its own entry.
        view.key = UUID.randomUUID().toString();
        views.add(view);
        return view.key;
    }

    private static void close(List<AnalyticsAction> views, String key) {
        // Iterating a synchronized list needs the list's own lock; without it, a concurrent add
        // could throw ConcurrentModificationException.
        synchronized (views) {
            for (AnalyticsAction view : views) {
                // Only the first end counts: an entry whose endTime is already set is left alone,
                // and a key that matches nothing changes nothing.
                if (view.key.equals(key) && view.endTime == 0) {
                    view.endTime = System.currentTimeMillis();
                }
            }
        }
    }
}
