package com.belravel.nba.mobile.home.fragment;

/** The live cameras the feed at path lists. */
public class LiveCamerasFragment extends FeedPageFragment {
    public static LiveCamerasFragment newInstance(String path, String title, String major, String minor) {
        return pageOf(new LiveCamerasFragment(), new String[]{path}, title, major, minor);
    }
}
