/*
 * Builds a game's plays page from a full feed URL, passed to pageOf as a one-element array along
 * with the title and analytics strings.
 */
package com.belravel.nba.mobile.gamestats.plays;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;

/** A game's plays, from its plays feed. */
public class RedesignPlayByPlayFragment extends FeedPageFragment {
    public static RedesignPlayByPlayFragment newInstance(String gamePlaysUrl, String title, String major, String minor) {
        return pageOf(new RedesignPlayByPlayFragment(), new String[]{gamePlaysUrl}, title, major, minor);
    }
}
