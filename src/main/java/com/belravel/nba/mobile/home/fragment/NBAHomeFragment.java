package com.belravel.nba.mobile.home.fragment;

/** Settings of the home game lists. */
public final class NBAHomeFragment {
    /** The home schedule and scores tabs show no inline ads. */
    public static final boolean GAMES_INLINE_ADS_DISABLED = true;

    private NBAHomeFragment() {
    }
}
