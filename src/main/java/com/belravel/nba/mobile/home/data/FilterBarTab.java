package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.util.YCUrl;

/**
 * One waistband tab: the page type its action names and the parameters read from that action.
 */
public class FilterBarTab {
    public final HomeData.ListType list_type;
    public String title, path, league, mediaPath, card_path, accessibilityText;
    public boolean isDefault;
    private YCUrl action;

    public FilterBarTab(HomeData.ListType listType) {
        list_type = listType;
    }

    public YCUrl getAction() {
        return action;
    }

    public void setAction(YCUrl action) {
        this.action = action;
    }
}
