/*
 * Launches HomeActivity against a MockWebServer on port 8780. /Home/Index returns a waistband with
 * two tabs and inline ad settings, and any other path returns a one-item feed whose item name is
 * that path. The test checks the tab count and default selection, the tab text colors, the page
 * content and switching tabs by click, and that an inline ads consumer receives the parsed ad
 * settings.
 */
package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.ads.AdsData;
import com.belravel.nfl.eagles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Standings is marked Default, so the pager starts at index 1. Selected tabs use red and
     * unselected ones green.
     */
    private static final String HOME = "<Home><Waistband><Style><SelectedTextColor>#FF0000</SelectedTextColor>"
            + "<UnselectedTextColor>#00FF00</UnselectedTextColor></Style>"
            + "<Tab Title=\"Roster\"><Action>yinz://tab/RosterCarousel</Action></Tab>"
            + "<Tab Title=\"Standings\" Default=\"true\"><Action>yinz://tab/Standings</Action></Tab>"
            + "</Waistband>"
            + "<Ads><InlineAds StartingIndex=\"1\" Frequency=\"3\"><Ad AdUnit=\"/home\"/></InlineAds></Ads></Home>";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Rx io work runs in place so the home and page requests finish within looper idles.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Echoing the path lets a page show which feed it loaded: the Standings tab's page
                // gets "/Standings".
                return request.getRequestUrl().encodedPath().equals("/Home/Index") ? new MockResponse().setBody(HOME)
                        : new MockResponse().setBody("<Feed><Item Name=\"" + request.getRequestUrl().encodedPath() + "\"/></Feed>");
            }
        });
        server.start(8780);
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    @Test
    public void homeShowsTheWaistbandTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ViewPager pager = home.findViewById(R.id.home_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tabs = home.findViewById(R.id.home_tabs);
        TextView roster = (TextView) tabs.getChildAt(0);
        TextView standings = (TextView) tabs.getChildAt(1);
        assertEquals("Roster", roster.getText().toString());
        // The expected colors are the style colors with full alpha: #FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, standings.getCurrentTextColor());
        assertEquals(0xFF00FF00, roster.getCurrentTextColor());

        ShadowLooper.idleMainLooper();
        // Returns the fragment the adapter already placed at position 1, so its view exists.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        ListView list = page.getView().findViewById(R.id.home_page_list);
        assertEquals("/Standings", list.getAdapter().getItem(0));

        // Clicking Roster moves the pager to 0 and gives Roster the selected color.
        roster.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0xFFFF0000, roster.getCurrentTextColor());

        // A one-element array lets the lambda store what it receives. The checks right after
        // registering show the consumer is called with the ad settings already loaded.
        AdsData.InlineAds[] handed = new AdsData.InlineAds[1];
        home.registerInlineAdsConsumer(ads -> handed[0] = ads);
        // StartingIndex="1" in the HOME feed.
        assertEquals(1, handed[0].starting_index);
        assertEquals("/home", handed[0].ads[0].adUnitId);
    }
}
