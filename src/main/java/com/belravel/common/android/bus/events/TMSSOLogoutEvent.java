package com.belravel.common.android.bus.events;

/**
 * Posted when the Ticketmaster Archtics account signs out, so it is unlinked from the app account.
 */
public class TMSSOLogoutEvent {
}
