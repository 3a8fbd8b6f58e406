package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;

/**
 * Sign-on settings.
 */
public class SSOConfigData {

    /**
     * A promotion handed to the Ticketmaster link screen as an intent extra.
     */
    public static class PromoConfig implements Serializable {
    }
}
