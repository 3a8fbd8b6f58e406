/*
 * Builds a game's drives page by passing the drives loading path, the title, the analytics strings
 * and the gameId pair to page.
 */
package com.belravel.nba.mobile.gamestats.drive;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** The drives of a game. */
public class DriveFragment extends FeedPageFragment {
    public static DriveFragment newInstance(String gameId, String title, String major, String minor) {
        return page(new DriveFragment(), R.string.LOADING_PATH_DRIVES, title, major, minor, "gameId", gameId);
    }
}
