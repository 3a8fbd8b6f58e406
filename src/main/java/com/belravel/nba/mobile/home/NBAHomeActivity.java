package com.belravel.nba.mobile.home;

import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.nba.mobile.home.cards.CardListFragmentHost;

/**
 * The home screen of cards-style apps: the same tabbed home, whose card list pages style the
 * title bar from their own feeds.
 */
public class NBAHomeActivity extends HomeActivity implements CardListFragmentHost {

    @Override
    public void applyTitlebarStyling(int backgroundColor, int tintColor, boolean showTitlebar, DynamicTitleBarData data) {
        applyTitlebarStyling(backgroundColor, tintColor, data);
        if (showTitlebar) {
            showTitlebar();
        } else {
            hideTitlebar();
        }
    }
}
