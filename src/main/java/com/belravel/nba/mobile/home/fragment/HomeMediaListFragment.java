package com.belravel.nba.mobile.home.fragment;

/** The media items of the feed at path. */
public class HomeMediaListFragment extends FeedPageFragment {
    public static HomeMediaListFragment newInstance(String path) {
        return pageOf(new HomeMediaListFragment(), new String[]{path}, null, null, null);
    }
}
