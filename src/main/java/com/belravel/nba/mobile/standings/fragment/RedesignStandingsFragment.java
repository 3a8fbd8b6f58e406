/*
 * Creates a standings page on the standings loading path, passing the title and the major and
 * minor strings through unchanged.
 */
package com.belravel.nba.mobile.standings.fragment;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** The league standings. */
public class RedesignStandingsFragment extends FeedPageFragment {
    public static RedesignStandingsFragment newInstance(String title, String major, String minor) {
        return page(new RedesignStandingsFragment(), R.string.LOADING_PATH_STANDINGS, title, major, minor);
    }
}
