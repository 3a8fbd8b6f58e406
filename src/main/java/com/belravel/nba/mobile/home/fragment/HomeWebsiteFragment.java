package com.belravel.nba.mobile.home.fragment;

/** A web page tab: the path (under the base URL) or URL in a WebView. */
public class HomeWebsiteFragment extends FeedPageFragment {
    public static HomeWebsiteFragment newInstance(String path, String title, String major, String minor) {
        return pageOf(new HomeWebsiteFragment(), new String[]{path}, title, major, minor);
    }

    @Override
    protected boolean isWebPage() {
        return true;
    }
}
