/*
 * Creates a roster page on the roster loading path with no title, passing the major and minor
 * strings through to page.
 */
package com.belravel.nba.mobile.roster;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** The team roster. */
public class RedesignedRosterFragment extends FeedPageFragment {
    public static RedesignedRosterFragment newInstance(String major, String minor) {
        return page(new RedesignedRosterFragment(), R.string.LOADING_PATH_ROSTER, null, major, minor);
    }
}
