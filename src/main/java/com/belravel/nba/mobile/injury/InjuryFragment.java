package com.belravel.nba.mobile.injury;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;
import com.belravel.nfl.eagles.R;

/** A team's injury report of the given type, under the title as a header when showHeader. */
public class InjuryFragment extends FeedPageFragment {
    public static InjuryFragment createFragment(int type, String teamID, boolean showHeader, String title, String major, String minor) {
        InjuryFragment fragment = page(new InjuryFragment(), R.string.LOADING_PATH_INJURIES, title, major, minor,
                "type", String.valueOf(type), "teamID", teamID);
        fragment.getArguments().putBoolean(ARG_SHOW_HEADER, showHeader);
        return fragment;
    }
}
