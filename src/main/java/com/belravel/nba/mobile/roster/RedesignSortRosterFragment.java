package com.belravel.nba.mobile.roster;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** A team's roster in a preset's order; with sort buttons it is sorted by name, the button reversing it. */
public class RedesignSortRosterFragment extends FeedPageFragment {
    public static RedesignSortRosterFragment getInstance(String teamID, String preset, boolean showSortButtons) {
        RedesignSortRosterFragment fragment = page(new RedesignSortRosterFragment(), R.string.LOADING_PATH_ROSTER, null, null, null,
                "teamID", teamID, "preset", preset);
        fragment.getArguments().putBoolean(ARG_SORTABLE, showSortButtons);
        return fragment;
    }
}
