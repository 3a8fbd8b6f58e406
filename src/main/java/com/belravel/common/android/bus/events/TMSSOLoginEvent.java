package com.belravel.common.android.bus.events;

import com.belravel.common.android.util.YCUrl;

/**
 * Posted when a Ticketmaster Archtics sign-in should sign the user on to the app account: carries
 * the Ticketmaster token and the feature to open afterwards (may be null).
 */
public class TMSSOLoginEvent {
    public final String ssoToken;
    public final YCUrl ycUrl;

    public TMSSOLoginEvent(String ssoToken, YCUrl ycUrl) {
        this.ssoToken = ssoToken;
        this.ycUrl = ycUrl;
    }
}
