package com.belravel.nba.mobile.accounts.events;

/**
 * Posted on the RxBus when the shown card list must load again (an item left the saved list).
 */
public class ForceRefreshCardsListEvent {
}
