/*
 * Logs each reported action and appends it to a static synchronized list that lasts as long as the
 * process, so any code can read what has been reported so far.
 */
package com.belravel.nba.mobile.rewards;

import android.content.Context;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loyalty actions a user earns, kept in memory for this session.
 */
public class LoyaltyManager {
    public enum UserActionType { PLAY_VIDEO, LIVE_MEDIA, LIVE_ANGLE, WATCH_REPLAY }

    public static class UserAction {
        public final UserActionType type;
        public final String title;
        /**
         * Used here only in the log line.
         */
        public final String analyticsMinor;

        public UserAction(UserActionType type, String title, String analyticsMinor) {
            this.type = type;
            this.title = title;
            this.analyticsMinor = analyticsMinor;
        }
    }

    /** Reported actions, oldest first. */
    public static final List<UserAction> REPORTED = Collections.synchronizedList(new ArrayList<>());

    public static void reportAction(Context context, UserAction action) {
        DLog.v("Loyalty", action.type + " " + action.title + " (" + action.analyticsMinor + ")");
        // Each add is synchronized on the list; code that iterates REPORTED must hold the list's
        // lock itself.
        REPORTED.add(action);
    }
}
