/*
 * Robolectric tests for HomeFragmentPagerAdapter's mapping of waistband tab actions to page
 * fragments and their arguments, and for the sortable roster page's loading and ordering. The
 * first test builds an adapter from tab XML alone. The second serves one roster from a
 * MockWebServer on port 8780 with Rx IO work run immediately, and tearDown undoes both the hook
 * and the server.
 */
package com.belravel.nba.mobile.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.data.WaistbandData;
import com.belravel.nba.mobile.injury.InjuryFragment;
import com.belravel.nba.mobile.roster.RedesignSortRosterFragment;
import com.belravel.nfl.eagles.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {
    /**
     * Used only by the roster test, which queues its response and then starts it.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    /**
     * Parses the tab XML into WaistbandData and builds the adapter over its cardTabs with a fresh
     * activity's fragment manager; getItem then creates each page fragment from its tab's action.
     */
    private static HomeFragmentPagerAdapter adapter(String tabs) {
        WaistbandData waistband = new WaistbandData(NodeFactory.nodeFromString("<Waistband>" + tabs + "</Waistband>"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new HomeFragmentPagerAdapter(activity.getSupportFragmentManager(), waistband.cardTabs);
    }

    private static String tab(String title, String action) {
        // Escapes & in the action so query strings with several parameters stay valid XML; titles
        // are inserted unescaped.
        return "<Tab Title=\"" + title + "\"><Action>" + action.replace("&", "&amp;") + "</Action></Tab>";
    }

    @Test
    public void eachListTypeGetsItsPageWithTheLeagueAdded() {
        // The website action carries Path, League and majorResource query parameters, which its
        // page is expected to receive as arguments.
        HomeFragmentPagerAdapter adapter = adapter(tab("Site", "yinz://tab/Website?Path=/Web/Team.html&League=NBA&majorResource=M")
                + tab("Injuries", "yinz://tab/Injury")
                + tab("Players", "yinz://tab/PlayerCards")
                + tab("Sorted", "yinz://tab/PlayerCards?showSortButtons=yes")
                + tab("Scores", "yinz://tab/Scores"));

        Fragment site = adapter.getItem(0);
        assertTrue(site instanceof HomeWebsiteFragment);
        // League lands in the page arguments under "loading fragment league param", and
        // majorResource under the analytics major resource key.
        assertEquals("NBA", site.getArguments().getString("loading fragment league param"));
        assertEquals("M", site.getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR"));

        assertTrue(adapter.getItem(1) instanceof InjuryFragment);
        assertTrue(adapter.getItem(2) instanceof RedesignSortRosterFragment);
        // The plain PlayerCards tab is expected to set ARG_SORTABLE true, and the one carrying
        // showSortButtons=yes to set it false.
        assertTrue(adapter.getItem(2).getArguments().getBoolean(FeedPageFragment.ARG_SORTABLE));
        assertFalse(adapter.getItem(3).getArguments().getBoolean(FeedPageFragment.ARG_SORTABLE));
        assertTrue(adapter.getItem(4) instanceof HomeScoreFragment);
    }

    @Test
    public void sortedPageKeepsEachSectionsRowsUnderItsTitle() throws Exception {
        // Makes the roster load run synchronously on the calling thread.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // A single queued response answers the first request whatever its path; the request is
        // checked afterwards.
        server.enqueue(new MockResponse().setBody("<Roster><Section Title='Offense'><Player Name='Devon Smith'/><Player Name='Carl Ames'/>"
                + "</Section><Section Title='Defense'><Player Name='Andre Brooks'/></Section></Roster>"));
        server.start(8780);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = RedesignSortRosterFragment.getInstance("PHI", null, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        // takeRequest returns the recorded roster request, showing the page asked for /Team/Roster
        // with teamID set to the team code passed to getInstance.
        RecordedRequest request = server.takeRequest();
        assertEquals("/Team/Roster", request.getRequestUrl().encodedPath());
        assertEquals("PHI", request.getRequestUrl().queryParameter("teamID"));
        ListView list = page.getView().findViewById(R.id.home_page_list);
        // The first display orders sections and players by name: Defense before Offense, Carl Ames
        // before Devon Smith.
        assertEquals("Defense|Andre Brooks|Offense|Carl Ames|Devon Smith", rows(list));
        page.getView().findViewById(R.id.home_page_sort).performClick();
        // After the sort control is clicked, sections and players come back in feed order.
        assertEquals("Offense|Devon Smith|Carl Ames|Defense|Andre Brooks", rows(list));
    }

    /**
     * Joins the string form of every adapter item with |; section titles appear as items ahead of
     * their players.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(i == 0 ? "" : "|").append(list.getAdapter().getItem(i));
        return rows.toString();
    }
}
