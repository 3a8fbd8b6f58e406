/*
 * Robolectric tests for the live-stream card built by CardsRecyclerViewAdapter, with the
 * LiveStreamServers rule supplying responses through its items, failing and onWifi settings.
 * bindCard builds a one-card adapter, attaches a fresh holder to the activity's content view and
 * binds it. The tests then check the card's visibility, player fragment, location listeners and
 * cellular overlay, and that failed requests give back their pooled connections.
 */
package com.belravel.nba.mobile.home.recycler;

import static com.belravel.nba.mobile.home.dma.LiveStreamServers.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;
import com.belravel.integrations.jalvilix.JalvilixFragmentKot;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.dma.LiveStreamServers;
import com.belravel.nfl.eagles.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.ConnectionPool;

@RunWith(RobolectricTestRunner.class)
public class NFLLiveStreamViewHolderTest {
    @Rule
    public final LiveStreamServers servers = new LiveStreamServers();
    /**
     * A new activity for each test, since JUnit creates a fresh test instance per test method.
     */
    private final YinzMenuActivity activity = Robolectric.buildActivity(YinzMenuActivity.class).setup().get();

    private View bindCard() {
        Node node = new Node("Card");
        node.attributes.put("ContentType", "LiveStream");
        CardsRecyclerViewAdapter adapter = new CardsRecyclerViewAdapter(activity, activity, "HOME", "NFL");
        adapter.setCards(new Card[]{new Card(node, activity)});
        FrameLayout parent = new FrameLayout(activity);
        // The parent becomes the activity's content view so the bound card is attached to a
        // window, as it is on screen.
        activity.setContentView(parent);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        parent.addView(holder.itemView);
        adapter.onBindViewHolder(holder, 0);
        servers.fix();
        return holder.itemView;
    }

    @Test
    public void cardPlaysTheGameHidesWithoutItAndWantsMobileData() {
        servers.items = item("504", "FOX", "REG", "a1");
        View card = bindCard();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.jalvilix_player_fragment) instanceof JalvilixFragmentKot);
        // Swapping the content view away and back detaches and reattaches the card, which must
        // drop its location listener while off screen and register exactly one again on return.
        View home = (View) card.getParent();
        activity.setContentView(new FrameLayout(activity));
        assertEquals("screen closed, no GPS", 0, gpsListeners());
        activity.setContentView(home);
        assertEquals("back on screen", 1, gpsListeners());

        servers.items = item("501", "FOX", "REG", "b2");
        // With this other item the card is expected to hide itself.
        assertEquals(View.GONE, bindCard().getVisibility());

        servers.items = item("504", "NFLN", "PRE", "p1");
        servers.onWifi(true);
        // On Wi-Fi with this item the card's cellular overlay is expected to be shown.
        assertEquals(View.VISIBLE, bindCard().findViewById(R.id.cellular_overlay).getVisibility());
    }

    @Test
    public void failedAnswersFreeTheirConnections() {
        servers.items = item("504", "FOX", "REG", "a1");
        ConnectionPool pool = OkConnectionFactory.getCachedClient().connectionPool();
        for (String path : new String[]{"/m", "/p/"}) {
            servers.failing = path;
            // Connections in use are the pool's total minus its idle ones; binding against a
            // failing answer must not leave more in use than before.
            int busy = pool.connectionCount() - pool.idleConnectionCount();
            bindCard();
            // A non-null request(path) shows the failing path was actually requested.
            assertNotNull(servers.request(path));
            assertTrue(path, pool.connectionCount() - pool.idleConnectionCount() <= busy);
        }
    }

    private int gpsListeners() {
        // Counts location update listeners on Robolectric's shadow LocationManager.
        return shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().size();
    }
}
