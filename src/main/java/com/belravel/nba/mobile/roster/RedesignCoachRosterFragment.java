/*
 * Builds a coach-roster page on the coaches loading path, splitting the query string on both '&'
 * and '=' into alternating names and values, e.g. "a=1&b=2" becomes {"a","1","b","2"}; a null
 * string sends no parameters.
 */
package com.belravel.nba.mobile.roster;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** The coaching staff; queryString ("name=value&...") is sent with the request. */
public class RedesignCoachRosterFragment extends FeedPageFragment {
    public static RedesignCoachRosterFragment getInstance(String queryString, String title, String major, String minor) {
        return page(new RedesignCoachRosterFragment(), R.string.LOADING_PATH_COACHES, title, major, minor,
                queryString == null ? new String[0] : queryString.split("[&=]"));
    }
}
