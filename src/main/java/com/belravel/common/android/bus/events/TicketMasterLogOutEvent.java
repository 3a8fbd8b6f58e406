package com.belravel.common.android.bus.events;

/**
 * Posted on any Ticketmaster Presence sign-out.
 */
public class TicketMasterLogOutEvent {
}
