/*
 * Creates a team statistics page on the team-stats loading path, passing title, major and minor
 * straight through to page.
 */
package com.belravel.nba.mobile.statistics;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** The team's season statistics. */
public class RedesignTeamStatisticsFragment extends FeedPageFragment {
    public static RedesignTeamStatisticsFragment getInstance(String title, String major, String minor) {
        return page(new RedesignTeamStatisticsFragment(), R.string.LOADING_PATH_TEAM_STATS, title, major, minor);
    }
}
