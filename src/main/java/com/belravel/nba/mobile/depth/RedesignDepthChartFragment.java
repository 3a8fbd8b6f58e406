/*
 * Builds one team's depth chart page by passing the depth chart loading path, the title, the
 * analytics strings and the teamID and preset pairs to page.
 */
package com.belravel.nba.mobile.depth;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** A team's depth chart. */
public class RedesignDepthChartFragment extends FeedPageFragment {
    public static RedesignDepthChartFragment getInstance(String teamID, String preset, String title, String major, String minor) {
        return page(new RedesignDepthChartFragment(), R.string.LOADING_PATH_DEPTH_CHART, title, major, minor,
                "teamID", teamID, "preset", preset);
    }
}
