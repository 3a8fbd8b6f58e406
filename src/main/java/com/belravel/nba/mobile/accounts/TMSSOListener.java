package com.belravel.nba.mobile.accounts;

/**
 * Set through TicketmasterPresSSOLoginActivity.mListener. When set, it receives the link result
 * and that activity finishes instead of launching its feature URL.
 */
public interface TMSSOListener {
    /**
     * onTMSSOSuccess
     * If the sso flow in TicketmasterPresSSOLoginActivity is successful, call this.
     */
    public void onTMSSOSuccess();

    /**
     * onTMSSOFailure
     * if the sso flow in TicketmasterPresSSOLoginActivity fails, call this.
     */
    public void onTMSSOFailure();

}
