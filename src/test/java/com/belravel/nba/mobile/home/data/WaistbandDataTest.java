/*
 * Parses Waistband XML through NodeFactory into WaistbandData and checks the tab and style fields.
 * parse wraps every body in a Waistband element with HideTabs="true", so each case has tabs
 * hidden.
 */
package com.belravel.nba.mobile.home.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nfl.eagles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaistbandDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WaistbandData parse(String body) {
        return new WaistbandData(NodeFactory.nodeFromString("<Waistband HideTabs=\"true\">" + body + "</Waistband>"));
    }

    @Test
    public void readsTabsAndStyle() {
        // The Action text has surrounding spaces and &amp; escapes. The expected values show it is
        // trimmed and its query split into Path /S, League NBA, MediaPath /M and CardPath /C.
        WaistbandData waistband = parse(
                "<Tab Title=\"Scores\" Default=\"true\"><Action> yinz://tab/Scores?Path=/S&amp;League=NBA&amp;MediaPath=/M&amp;CardPath=/C </Action>"
                        + "<Style><AccessibilityText>Scores tab</AccessibilityText></Style></Tab>"
                        + "<Style><BackgroundColor>#112233</BackgroundColor><TitleBarVisible>false</TitleBarVisible>"
                        + "<TitleBarMidLocationType>Logo</TitleBarMidLocationType></Style>");

        assertEquals(1, waistband.cardTabs.size());
        FilterBarTab tab = waistband.cardTabs.get(0);
        // The action path segment "Scores" gives the SCORES type.
        assertEquals(HomeData.ListType.SCORES, tab.list_type);
        assertTrue(tab.isDefault);
        assertEquals("/S", tab.path);
        assertEquals("NBA", tab.league);
        assertEquals("/M", tab.mediaPath);
        assertEquals("/C", tab.card_path);
        assertEquals("Scores tab", tab.accessibilityText);

        assertTrue(waistband.hideTabs);
        assertFalse(waistband.showTitlebar());
        assertEquals(Color.parseColor("#112233"), waistband.getTabBGColor(context));
        // The style has no title bar color, so the team_primary color is expected.
        assertEquals(context.getColor(R.color.team_primary), waistband.getTitlebarBackgroundColor(context));
        assertEquals("Logo", waistband.getDynamicTitleBarData().midLocationType);
    }

    @Test
    public void dropsUnknownTypesAndTabsWithoutActions() {
        // Of these five tabs, the first has no action, Tickets maps to no type and the third has
        // no path segment. Only PlayByPlay and roster_carousel remain, in document order.
        WaistbandData waistband = parse(
                "<Tab/><Tab><Action>yinz://tab/Tickets</Action></Tab><Tab><Action>yinz://tab?Path=/Standings</Action></Tab>"
                        + "<Tab><Action>yinz://tab/PlayByPlay</Action></Tab><Tab><Action>yinz://tab/roster_carousel</Action></Tab>");

        assertEquals(2, waistband.cardTabs.size());
        assertEquals(HomeData.ListType.PLAY_BY_PLAY, waistband.cardTabs.get(0).list_type);
        assertEquals(HomeData.ListType.ROSTER_CAROUSEL, waistband.cardTabs.get(1).list_type);
        // No TitleBarMidLocationType in any style leaves the dynamic title bar data null.
        assertNull(waistband.getDynamicTitleBarData());
    }
}
