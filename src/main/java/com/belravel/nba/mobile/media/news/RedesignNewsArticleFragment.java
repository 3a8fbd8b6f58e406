package com.belravel.nba.mobile.media.news;

import com.belravel.nba.mobile.home.fragment.FeedPageFragment;

/** The news articles of a game, from its game box feed. */
public class RedesignNewsArticleFragment extends FeedPageFragment {
    public static RedesignNewsArticleFragment getInstance(String gameBoxUrl, String title, String major, String minor) {
        return pageOf(new RedesignNewsArticleFragment(), new String[]{gameBoxUrl}, title, major, minor);
    }
}
