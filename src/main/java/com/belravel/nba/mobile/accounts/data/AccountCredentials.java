package com.belravel.nba.mobile.accounts.data;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/**
 * An outside account's token, sent to the sign-on server to authenticate or link.
 */
public class AccountCredentials {
    public final AuthenticationType type;
    public final String token;

    public AccountCredentials(AuthenticationType type, String token) {
        this.type = type;
        this.token = token;
    }
}
