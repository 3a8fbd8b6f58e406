/*
 * Parses a waistband XML node into tab-bar settings: the list of filter tabs, an extra header list
 * URL, optional dynamic title-bar data and raw color strings for the tabs and the title bar. All
 * parsing happens once in the constructor, and afterwards the object only answers getters. Color
 * strings are kept as given and are turned into color ints only when a getter is called with a
 * Context.
 */
package com.belravel.nba.mobile.home.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;

public class WaistbandData {
    public WaistbandData (Node node ) {
        // hideTabs stays false unless the HideTabs attribute is present.
        if(node.hasAttributeWithName("HideTabs"))
            hideTabs=node.getBooleanAttributeWithName("HideTabs");

        // cardTabs is set to a new list before any tab is read, so it can end up empty when no Tab
        // qualifies.
        cardTabs = new ArrayList<>();
        additionalCardsListYcurl=new YCUrl(node.getTextForChild("HeaderList"));
        for(Node tabNode : node.getChildrenWithName("Tab")){
            // Only Tab children that contain an Action child can become tabs.
            if(tabNode.hasChildWithName("Action")){
                String action = tabNode.getChildWithName("Action").text;
                // Trimmed so that whitespace around the XML text does not end up in the path or
                // the query values.
                Uri uri = Uri.parse(action.trim());
                if(TextUtils.isEmpty(uri.getPath()))
                    continue;
                HomeData.ListType listType= HomeData.ListType.fromString(uri.getPath().substring(1)); //skip over leading "/"
                if(listType==null)
                    continue;
                FilterBarTab tab = new FilterBarTab(listType);
                tab.title=tabNode.getAttributeWithName("Title");
                tab.isDefault=tabNode.getBooleanAttributeWithName("Default");
                tab.path=uri.getQueryParameter("Path");
                tab.league=uri.getQueryParameter("League");
                tab.mediaPath=uri.getQueryParameter("MediaPath");
                tab.card_path=uri.getQueryParameter("CardPath");
                // The action URL is built from the child's text as read, not from the trimmed
                // string parsed above.
                tab.setAction(new YCUrl(tabNode.getTextForChild("Action")));
                Node styleNode = tabNode.getChildWithName("Style");
                tab.accessibilityText=styleNode.getTextForChild("AccessibilityText");

                cardTabs.add(tab);
            }
        }

        // The waistband's own Style node, separate from the per-tab Style nodes read in the loop.
        Node styleNode = node.getChildWithName("Style");
        //create dynamic titlebardata if locations were specified
        if (styleNode.hasChildWithName("TitleBarLeftLocationType") || styleNode.hasChildWithName("TitleBarMidLocationType") || styleNode.hasChildWithName("TitleBarRightLocationType")) {
            // Made only when at least one of the three location children exists; otherwise
            // getDynamicTitleBarData returns null.
            dynamicTitleBarData = new DynamicTitleBarData(styleNode);
        }
        tabBGColor=styleNode.getTextForChild("BackgroundColor");
        selectedTabTextColor = styleNode.getTextForChild("SelectedTextColor");
        unselectedTabTextColor = styleNode.getTextForChild("UnselectedTextColor");
        tabIndicatorColor = styleNode.getTextForChild("TabIndicatorColor");

        // showTitlebar keeps its default of true unless TitleBarVisible is given.
        if (styleNode.hasChildWithName("TitleBarVisible"))
            showTitlebar = styleNode.getBooleanChildWithName("TitleBarVisible");
        titlebarTextColor = styleNode.getTextForChild("TitleBarTextColor");
        titlebarBGColor = styleNode.getTextForChild("TitleBarBackgroundColor");
    }

    private String tabBGColor, selectedTabTextColor, unselectedTabTextColor, tabIndicatorColor;
    private String titlebarTextColor, titlebarBGColor;

    /**
     * Each color getter passes the stored hex text to UiUtils.colorFromHex along with its own
     * default color resource, which is white here.
     */
    public int getTabBGColor(Context context) {
        return UiUtils.colorFromHex(context, tabBGColor, android.R.color.white);
    }

    public int getSelectedTabTextColor(Context context) {
        return UiUtils.colorFromHex(context, selectedTabTextColor, R.color.cards_tint_primary_color);
    }

    public int getUnselectedTabTextColor(Context context) {
        return UiUtils.colorFromHex(context, unselectedTabTextColor, R.color.cards_secondary_text_color);
    }

    public int getTabIndicatorColor(Context context) {
        return UiUtils.colorFromHex(context, tabIndicatorColor, R.color.cards_tint_primary_color);
    }

    private boolean showTitlebar = true;

    public int getTitlebarTextColor(Context context) {
        return UiUtils.colorFromHex(context, titlebarTextColor, android.R.color.white);
    }

    public int getTitlebarBackgroundColor(Context context) {
        return UiUtils.colorFromHex(context, titlebarBGColor, R.color.team_primary);
    }

    public boolean showTitlebar() {
        return showTitlebar;
    }

    public boolean hideTabs;
    public ArrayList<FilterBarTab> cardTabs;
    private YCUrl additionalCardsListYcurl;

    public YCUrl getAdditionalCardsListYcurl() {
        return additionalCardsListYcurl;
    }

    private DynamicTitleBarData dynamicTitleBarData;

    public DynamicTitleBarData getDynamicTitleBarData() {
        return dynamicTitleBarData;
    }
}
