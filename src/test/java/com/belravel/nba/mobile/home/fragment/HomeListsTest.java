/*
 * Robolectric tests for the home screen's events, games and highlights list fragments. The
 * fragments run against XML feeds from a MockWebServer on local port 8780 and take inline ads from
 * the Host activity. setUp makes Rx IO work run immediately, starts the server, whose dispatcher
 * answers each request from the feeds map by URL path, and builds the Host. Each test fills feeds
 * through schedule, events or direct puts and sets host.ads before show adds the fragment. It then
 * checks the rows laid out by rows and pattern, the fragment's card array or the events.db store,
 * and tearDown undoes the Rx hook and stops the server.
 */
package com.belravel.nba.mobile.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingInlineAdView;
import com.belravel.nfl.eagles.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
    /** A screen that provides inline ads, as the home screen does. */
    public static class Host extends FragmentActivity implements InlineAdsProvider {
        /**
         * Consumers currently registered; a shown fragment adds itself here and must remove itself
         * when taken away, which gamesTabListsGamesWithTheClientTeamAndAds checks.
         */
        final List<InlineAdConsumer> consumers = new ArrayList<>();
        /**
         * Last ad data set, either directly by a test before show or through hand; while it is
         * null a registrant gets nothing at registration.
         */
        AdsData.InlineAds ads;

        @Override
        public void registerInlineAdsConsumer(InlineAdConsumer consumer) {
            consumers.add(consumer);
            // Replays stored ads to a late registrant, so a test can set ads before the fragment
            // exists and the fragment still receives them when it registers.
            if (ads != null) consumer.setAdData(ads);
        }

        @Override
        public void unregisterInlineAdsConsumer(InlineAdConsumer consumer) {
            consumers.remove(consumer);
        }

        /**
         * Stores the ads for later registrants and pushes them to every current consumer;
         * iterating over a copy means a consumer that registers or unregisters inside setAdData
         * cannot make the loop throw ConcurrentModificationException.
         */
        void hand(AdsData.InlineAds inlineAds) {
            ads = inlineAds;
            for (InlineAdConsumer consumer : new ArrayList<>(consumers)) consumer.setAdData(inlineAds);
        }
    }

    /**
     * Feed bodies keyed by encoded URL path; a request for any other path gets a 404.
     */
    private final Map<String, String> feeds = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Runs work scheduled on Rx's IO scheduler immediately on the calling thread, so feed
        // loads complete within the fragment transaction and looper idling.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // Sets up Picasso's content provider so the views under test can load images through
        // Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches on path only, so query parameters on a request do not change which body
                // is returned.
                String body = feeds.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // Fixed port; the highlights test's unavailable image URL names this same port.
        server.start(8780);
        // setup() takes the activity through create, start and resume, so fragments added to it
        // get views and are started.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    /**
     * Adds the fragment over the activity's content view; commitNow runs the transaction
     * synchronously, and idling the main looper then runs work posted to it, so the fragment's
     * view and loaded rows exist on return. Returns the same fragment for chaining.
     */
    private <F extends Fragment> F show(F fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Builds inline ad data from XML with count units named u0 upward; for example ads(2, 3, 2)
     * gives StartingIndex 2, Frequency 3 and units u0 and u1.
     */
    static AdsData.InlineAds ads(int start, int frequency, int count) {
        StringBuilder xml = new StringBuilder("<InlineAds StartingIndex='" + start + "' Frequency='" + frequency + "'>");
        for (int i = 0; i < count; i++) xml.append("<Ad AdUnit='u").append(i).append("'/>");
        return new AdsData.InlineAds(NodeFactory.nodeFromString(xml + "</InlineAds>"));
    }

    /**
     * Publishes a schedule for client PHI (2-1) with games g0 onward, each a home game against
     * T<i> (0-1) dated D<i>. A second Section opens before the game at index 2, so schedule(5)
     * yields sections [g0, g1] and [g2, g3, g4], while two or fewer games stay in one section.
     */
    private void schedule(int games) {
        StringBuilder xml = new StringBuilder("<Schedule><Client TriCode='PHI' Record='2-1'/><Section>");
        for (int i = 0; i < games; i++) {
            if (i == 2) xml.append("</Section><Section>");
            xml.append("<Game Id='g").append(i).append("' Date='D").append(i).append("' Home='true'><Team/><Opponent TriCode='T").append(i).append("' Record='0-1'/></Game>");
        }
        feeds.put(host.getString(R.string.LOADING_PATH_GAME_HOME_LIST), xml + "</Section></Schedule>");
    }

    /**
     * Publishes an event list at /Event/List with ids e0 onward, titles "Event <i>" and the given
     * date strings in order; a date that is not a timestamp, such as TBD, lets a test check that
     * bad events are skipped.
     */
    private void events(String... dates) {
        StringBuilder xml = new StringBuilder("<EventList><Events>");
        for (int i = 0; i < dates.length; i++) {
            xml.append("<Event Id='e").append(i).append("'><Title>Event ").append(i).append("</Title><Date>").append(dates[i]).append("</Date></Event>");
        }
        feeds.put("/Event/List", xml + "</Events></EventList>");
    }

    /** Each row laid out: an ad row as its ad unit, another as its first text. */
    static List<String> rows(View root) {
        // Measuring and laying out at a fixed 1080 by 30000 pixels makes the RecyclerView bind and
        // attach rows for that whole area, tall enough for the few rows these tests expect.
        RecyclerView list = root.findViewById(R.id.home_screen_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The ad unit is read from the ad view's minor field, which tests compare with names
            // such as u0.
            rows.add(row instanceof AnalyticsReportingInlineAdView ? ((AnalyticsReportingInlineAdView) row).minor : firstText(row));
        }
        return rows;
    }

    /**
     * Depth-first search in child order for the first TextView; returns its text even when empty,
     * and null only when no TextView exists below view.
     */
    static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** Game rows as "G", ad rows as their ad unit. */
    static String pattern(Fragment games) {
        StringBuilder out = new StringBuilder();
        // Any row whose text starts with u is taken as an ad unit name; every other row becomes G.
        for (String row : rows(games.getView())) out.append(row.startsWith("u") ? row : "G").append(' ');
        return out.toString().trim();
    }

    /**
     * Reads stored event titles from events.db, earliest date first; mode 0 is MODE_PRIVATE, and
     * try-with-resources closes both cursor and database.
     */
    private List<String> storedEvents() {
        List<String> titles = new ArrayList<>();
        try (SQLiteDatabase db = host.openOrCreateDatabase("events.db", 0, null);
             android.database.Cursor c = db.rawQuery("SELECT title FROM events ORDER BY date", null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /**
     * Reads the fragment's private eventData array by reflection, the cards after parsing and ad
     * insertion; renaming that field breaks these tests.
     */
    private static Card[] cards(EventCardsListFragment fragment) throws Exception {
        Field field = EventCardsListFragment.class.getDeclaredField("eventData");
        field.setAccessible(true);
        return (Card[]) field.get(fragment);
    }

    @Test
    public void eventsTabSkipsBadEventsStoresThemAndInterleavesAds() throws Exception {
        // The second event's date TBD is not a timestamp, so that event is expected to be dropped
        // from both the cards and the store.
        events("2025-08-02T10:00:00", "TBD", "2025-08-09T18:30:00", "2025-09-14T12:00:00");
        // Start 1, frequency 2, one unit: with the three remaining events the cards are event 0,
        // ad, event 2, ad, event 3, so ads take indexes 1 and 3.
        host.ads = ads(1, 2, 1);
        EventCardsListFragment fragment = show(EventCardsListFragment.newInstance("", "Events", "HOME", "EVENTS"));
        ShadowLooper.idleMainLooper();

        StringBuilder kinds = new StringBuilder();
        // substring(6) strips the "Event " prefix, leaving the event index.
        for (Card card : cards(fragment)) kinds.append(card.contentType == Card.ContentType.Ad ? "A" : card.event.title.substring(6)).append(' ');
        assertEquals("0 A 2 A 3", kinds.toString().trim());
        RecyclerView list = fragment.getView().findViewById(R.id.card_activity_recycler_view);
        // The events tab lays its cards out in a staggered grid.
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Only the three events with valid dates are stored, read back in date order.
        assertEquals(List.of("Event 0", "Event 2", "Event 3"), storedEvents());
    }

    @Test
    public void homeScreenHandsTheIndexInlineAdsToItsTabs() throws Exception {
        // The home feed holds one default Events tab whose action points at the events feed, plus
        // inline ads with start 1 and frequency 0 under Ads.
        feeds.put(host.getString(R.string.LOADING_PATH_HOME), "<Home><Waistband><Tab Title='Events' Default='true'>"
                + "<Action>yinz://tab/Events?Path=/Event/List</Action></Tab></Waistband>"
                + "<Ads><InlineAds StartingIndex='1' Frequency='0'><Ad AdUnit='u0'/></InlineAds></Ads></Home>");
        events("2025-08-02T10:00:00", "2025-08-09T18:30:00");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idles the main looper five times, 100 ms apart, so delayed posts from loading the home
        // feed and then the tab's feed get to run.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        // The events tab is expected to be the first fragment the home activity holds.
        EventCardsListFragment events = (EventCardsListFragment) home.getSupportFragmentManager().getFragments().get(0);
        Card[] cards = cards(events);
        // Two events plus one ad: frequency 0 places a single ad at index 1, between them, using
        // the home feed's unit u0.
        assertEquals(3, cards.length);
        assertEquals("u0", cards[1].ad.adUnitId);
    }

    /**
     * Loads twice with different feeds and expects the second load to keep the first store while
     * it is fresh; once the stored rows are stamped 25 hours old, the next load replaces them with
     * the newer feed's single event.
     */
    @Test
    public void eventStoreIsReplacedOnlyWhenDue() {
        events("2025-08-02T10:00:00", "2025-08-09T18:30:00");
        show(EventCardsListFragment.newInstance(null, "Events", null, null));
        events("2025-09-14T12:00:00");
        show(EventCardsListFragment.newInstance(null, "Events", null, null));
        assertEquals(List.of("Event 0", "Event 1"), storedEvents());

        try (SQLiteDatabase db = host.openOrCreateDatabase("events.db", 0, null)) {
            // Backdates every row's updated stamp by 25 hours (25 × 3600 × 1000 = 90,000,000 ms),
            // which the next load is expected to treat as due.
            db.execSQL("UPDATE events SET updated = ?", new Object[]{System.currentTimeMillis() - 25 * 3600 * 1000L});
        }
        show(EventCardsListFragment.newInstance(null, "Events", null, null));
        assertEquals(List.of("Event 0"), storedEvents());
    }

    @Test
    public void gamesTabListsGamesWithTheClientTeamAndAds() {
        schedule(5);
        host.ads = ads(2, 3, 2);
        // The false flag keeps ads on, the opposite of disabledAdsLeaveTheGamesShownWithoutAds.
        HomeGamesFragment fragment = show(HomeGamesFragment.newInstance("HOME", false, "Schedule", null, null));

        List<String> rows = rows(fragment.getView());
        // A game row's first text joins the client team and record with the opponent's, as "PHI
        // (2-1) vs T0 (0-1)".
        assertEquals("PHI (2-1) vs T0 (0-1)", rows.get(0));
        // Start 2, frequency 3, units u0 and u1 over five games: two games, u0, one game, u1, then
        // the last two games.
        assertEquals("G G u0 G u1 G G", pattern(fragment));
        ((RecyclerView) fragment.getView().findViewById(R.id.home_screen_recycler)).getChildAt(3).performClick();
        // Child 3 is the first game after u0, so the click above must open the box score for g2,
        // not g3; ad rows shift game positions.
        assertEquals("g2", shadowOf(host).getNextStartedActivity().getStringExtra(BoxScoreActivity.EXTRA_GAME_ID));
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Removing the fragment must unregister it as an inline ad consumer.
        assertTrue(host.consumers.isEmpty());
    }

    @Test
    public void adPositionsForStartAndFrequency() {
        schedule(8);
        host.ads = ads(2, 3, 2);
        HomeGamesFragment games = show(HomeGamesFragment.newInstance("HOME", false, "Schedule", null, null));
        // Ads handed after the first load are not applied, hence the message fed once per load:
        // eight games keep the start-2, frequency-3 layout, with units taken in turn and u0 coming
        // round again for the third ad.
        host.hand(ads(0, 5, 1));
        assertEquals("fed once per load", "G G u0 G u1 G G G u0 G G", pattern(games));

        host.getSupportFragmentManager().beginTransaction().remove(games).commitNow();
        // Frequency 0 places one ad at the start index and uses only the first unit, though two
        // are given.
        host.ads = ads(1, 0, 2);
        assertEquals("frequency 0: one ad", "G u0 G G G G G G G",
                pattern(show(HomeGamesFragment.newInstance("HOME", false, "Schedule", null, null))));
    }

    @Test
    public void disabledAdsLeaveTheGamesShownWithoutAds() {
        schedule(4);
        host.ads = ads(1, 1, 1);
        // Passing true disables ads, so the four games show with no ad rows even though ads at
        // start 1 and frequency 1 are set.
        assertEquals("G G G G", pattern(show(HomeGamesFragment.newInstance("HOME", true, "Schedule", null, null))));
    }

    @Test
    public void highlightsTabShowsSectionsOrTheUnavailableRow() {
        String path = host.getString(R.string.LOADING_PATH_HIGHLIGHTS);
        feeds.put(path, "<Highlights><UnavailableText>None</UnavailableText><Section Title='W1'><Highlight Title='TD'/>"
                + "<Highlight Title='INT'/></Section><Section Title='W2'/></Highlights>");
        // Ads that would fill every other row are handed before show, yet the rows hold only
        // section titles and their highlights; the empty section W2 still shows its title.
        host.hand(ads(0, 1, 1));
        HomeHighlightsFragment highlights = show(HomeHighlightsFragment.newInstance("Highlights", null, null));
        assertEquals(List.of("W1", "TD", "INT", "W2"), rows(highlights.getView()));

        // A feed with no sections is expected to yield one unavailable row carrying the text and
        // an image URL on the mock server's port.
        feeds.put(path, "<Highlights><UnavailableText>None</UnavailableText><UnavailableImage>http://localhost:8780/n.png</UnavailableImage></Highlights>");
        View empty = show(HomeHighlightsFragment.newInstance("Highlights", null, null)).getView();
        assertEquals(List.of("None"), rows(empty));
        RecyclerView list = empty.findViewById(R.id.home_screen_recycler);
        // The unavailable row's image is shown when UnavailableImage is present.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.highlight_row_image).getVisibility());
    }
}
