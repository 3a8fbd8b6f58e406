package com.belravel.nba.mobile.accounts.api.base;

/**
 * The sign-on server's error answer: a title and a message to show the user.
 */
public class SSOErrorResponse {
    public String errorTitle;
    public String errorMessage;

    public SSOErrorResponse(String errorTitle, String errorMessage) {
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }
}
