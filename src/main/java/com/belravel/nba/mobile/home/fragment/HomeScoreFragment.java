/*
 * Builds a HomeGamesFragment's arguments through its factory and moves them onto a
 * HomeScoreFragment, so the subclass starts with the same setup as a games list.
 */
package com.belravel.nba.mobile.home.fragment;

/** The home games list, shown under the scores tab. */
public class HomeScoreFragment extends HomeGamesFragment {
    public static HomeScoreFragment newInstance(String majorResource, boolean inlineAdsDisabled, String title, String actionMajorResourceParam, String actionMinorResourceParam) {
        HomeScoreFragment fragment = new HomeScoreFragment();
        fragment.setArguments(HomeGamesFragment.newInstance(majorResource, inlineAdsDisabled, title,
                actionMajorResourceParam, actionMinorResourceParam).getArguments());
        return fragment;
    }
}
