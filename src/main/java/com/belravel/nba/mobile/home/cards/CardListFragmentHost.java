package com.belravel.nba.mobile.home.cards;

import com.belravel.common.android.model.DynamicTitleBarData;

/**
 * The screen hosting a card list; the list hands it the title-bar style its feed gives.
 */
public interface CardListFragmentHost {
    void applyTitlebarStyling(int backgroundColor, int tintColor, boolean showTitlebar, DynamicTitleBarData data);
}
