package com.belravel.nba.mobile.accounts.api;

/**
 * Outside accounts a user signs on with or links to the app account.
 */
public enum AuthenticationType {
    FACEBOOK,
    TICKETMASTER_ARCHTICS
}
