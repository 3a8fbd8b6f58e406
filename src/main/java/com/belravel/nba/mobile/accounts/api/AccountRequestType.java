package com.belravel.nba.mobile.accounts.api;

/**
 * The sign-on request a listener callback answers.
 */
public enum AccountRequestType {
    AUTHENTICATE,
    LINK_ACCOUNT,
    UNLINK_ACCOUNT,
    GET_BASIC_PROFILE,
    GET_PROFILE_SEGMENT,
    UPDATE_PROFILE_SEGMENT
}
