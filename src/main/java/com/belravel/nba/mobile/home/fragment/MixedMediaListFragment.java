package com.belravel.nba.mobile.home.fragment;

/** The media feed's items followed by the card feed's. */
public class MixedMediaListFragment extends FeedPageFragment {
    public static MixedMediaListFragment newInstance(String mediaPath, String cardPath) {
        return pageOf(new MixedMediaListFragment(), new String[]{mediaPath, cardPath}, null, null, null);
    }
}
