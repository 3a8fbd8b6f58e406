package com.belravel.nba.mobile.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.shutdown();
    }

    private static HomeFragmentPagerAdapter adapter(String tabs) {
        WaistbandData waistband = new WaistbandData(NodeFactory.nodeFromString("<Waistband>" + tabs + "</Waistband>"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new HomeFragmentPagerAdapter(activity.getSupportFragmentManager(), waistband.cardTabs);
    }

    private static String tab(String title, String action) {
        return "<Tab Title=\"" + title + "\"><Action>" + action.replace("&", "&amp;") + "</Action></Tab>";
    }

    @Test
    public void eachListTypeGetsItsPageWithTheLeagueAdded() {
        HomeFragmentPagerAdapter adapter = adapter(tab("Site", "yinz://tab/Website?Path=/Web/Team.html&League=NBA&majorResource=M")
                + tab("Injuries", "yinz://tab/Injury")
                + tab("Players", "yinz://tab/PlayerCards")
                + tab("Sorted", "yinz://tab/PlayerCards?showSortButtons=yes")
                + tab("Scores", "yinz://tab/Scores"));

        Fragment site = adapter.getItem(0);
        assertTrue(site instanceof HomeWebsiteFragment);
        assertEquals("NBA", site.getArguments().getString("loading fragment league param"));
        assertEquals("M", site.getArguments().getString("EXTRA ANALYTICS RESOURCE MAJOR"));

        assertTrue(adapter.getItem(1) instanceof InjuryFragment);
        assertTrue(adapter.getItem(2) instanceof RedesignSortRosterFragment);
        assertTrue(adapter.getItem(2).getArguments().getBoolean(FeedPageFragment.ARG_SORTABLE));
        assertFalse(adapter.getItem(3).getArguments().getBoolean(FeedPageFragment.ARG_SORTABLE));
        assertTrue(adapter.getItem(4) instanceof HomeScoreFragment);
    }

    @Test
    public void pageShowsTheLoadedItems() throws Exception {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        server.enqueue(new MockResponse().setBody("<Injuries><Player Name=\"Smith\">out</Player><Player Name=\"Adams\"/></Injuries>"));
        server.start(8780);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = InjuryFragment.createFragment(1, "PHI", true, "Injury Report", null, null);
        page.getArguments().putBoolean(FeedPageFragment.ARG_SORTABLE, true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        RecordedRequest request = server.takeRequest();
        assertEquals("/Team/Injuries", request.getRequestUrl().encodedPath());
        assertEquals("PHI", request.getRequestUrl().queryParameter("teamID"));
        View view = page.getView();
        assertEquals("Injury Report", ((TextView) view.findViewById(R.id.home_page_header)).getText().toString());
        ListView list = view.findViewById(R.id.home_page_list);
        assertEquals("Adams", list.getAdapter().getItem(0));
        assertEquals("Smith", list.getAdapter().getItem(1));

        view.findViewById(R.id.home_page_sort).performClick();
        assertEquals("Smith", list.getAdapter().getItem(0));
    }
}
