// Stand-in for the Ticketmaster Presence SDK (com.ticketmaster.presencesdk), which can't be had here:
// the names of its login backends and methods.
package com.ticketmaster.presencesdk.login;

public class TMLoginApi {
    /** ARCHTICS: the team's ticketing account; HOST: the Ticketmaster account. */
    public enum BackendName { ARCHTICS, HOST }

    public enum LoginMethod { }
}
