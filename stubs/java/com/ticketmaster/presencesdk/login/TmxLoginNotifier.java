// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the registry of login listeners the SDK reports to.
package com.ticketmaster.presencesdk.login;

import java.util.ArrayList;
import java.util.List;

public class TmxLoginNotifier {
    private static final TmxLoginNotifier INSTANCE = new TmxLoginNotifier();

    private final List<PresenceInternalLoginListener> listeners = new ArrayList<>();

    public static TmxLoginNotifier getInstance() {
        return INSTANCE;
    }

    public void registerLoginListener(PresenceInternalLoginListener listener) {
        listeners.add(listener);
    }

    public void unregisterAllLoginListeners() {
        listeners.clear();
    }

    /** A copy, so listeners may register or unregister while being told. */
    public List<PresenceInternalLoginListener> getLoginListeners() {
        return new ArrayList<>(listeners);
    }
}
