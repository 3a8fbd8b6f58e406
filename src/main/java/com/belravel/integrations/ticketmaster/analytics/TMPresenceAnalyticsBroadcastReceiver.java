package com.belravel.integrations.ticketmaster.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Reports each Presence SDK analytics broadcast to the app's analytics: major "TM_PRESENCE", minor
 * the action's last part (e.g. MYTICKETSCREENSHOWED).
 */
public class TMPresenceAnalyticsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AnalyticsManager.Session session = AnalyticsManager.currentSession;
        AnalyticsManager.registerAction(new AnalyticsAction(AnalyticsAction.ActionType.TM_PRESENCE_EVENT, "TM_PRESENCE",
                action.substring(action.lastIndexOf('.') + 1), null, null, session == null ? null : session.id));
    }
}
