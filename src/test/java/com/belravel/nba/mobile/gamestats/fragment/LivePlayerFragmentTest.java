package com.belravel.nba.mobile.gamestats.fragment;

import static com.belravel.nba.mobile.home.dma.LiveStreamServers.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.jalvilix.JalvilixFragmentKot;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.home.dma.LiveStreamServers;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.eagles.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerFragmentTest {
    @Rule
    public final LiveStreamServers servers = new LiveStreamServers();

    /**
     * fix() comes after setup because the stream lookup only proceeds once the activity is running
     * and receives a location.
     */
    private ActivityController<BoxScoreActivity> open() {
        ActivityController<BoxScoreActivity> game = Robolectric.buildActivity(BoxScoreActivity.class, YCUrlResolver.get()
                .getIntent(new YCUrl("yinz://boxscore?gameId=G1"), RuntimeEnvironment.getApplication())).setup();
        servers.fix();
        return game;
    }

    private static int shown(ActivityController<BoxScoreActivity> game, int id) {
        return game.get().findViewById(id).getVisibility();
    }

    @Test
    public void gamePlaysTheLastAllowedStreamOrHides() {
        // Of these, d4 is outside DMA 504 and c3 is on ESPN, which Home/Index does not allow. That
        // leaves a1 and b2, and the later one, b2, is played.
        servers.items = String.join(",", item("504", "FOX", "REG", "a1"), item("504", "FOX", "REG", "b2"),
                item("504", "ESPN", "REG", "c3"), item("501", "FOX", "REG", "d4"));
        BoxScoreActivity activity = open().get();
        // The play request for b2 sends its mcpPlaybackId, enc-b2, as the encoder.
        assertTrue(servers.request("/p/b2").getBody().readUtf8().contains("\"encoder\":\"enc-b2\""));
        JalvilixFragmentKot player = (JalvilixFragmentKot) activity.getSupportFragmentManager().findFragmentById(R.id.jalvilix_player_fragment);
        VideoView video = (VideoView) ((ViewGroup) player.requireView()).getChildAt(0);
        assertEquals("http://localhost:8780/b2.m3u8", shadowOf(video).getVideoURIString());
        // Height is width*9/16 in integer division: 1080 pixels wide gives 9720/16 = 607.
        assertEquals("16:9 player", activity.getResources().getDisplayMetrics().widthPixels * 9 / 16, video.getLayoutParams().height);
        assertEquals("G1", servers.request("/Game/Drives").getRequestUrl().queryParameter("gameId"));

        activity.findViewById(R.id.cta).performClick();
        assertEquals(WebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // No item lists DMA 602, so the video container is hidden.
        servers.dmaCode = "602";
        assertEquals(View.GONE, shown(open(), R.id.video_container));
        // Without gameId the resolver refuses the box score link.
        assertFalse("no game, no screen", YCUrlResolver.get().resolveUrl("yinz://boxscore", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cellularOnlyStreamNeedsMobileData() {
        // Category PRE on NFLN matches the cellular category and channel that Home/Index returns.
        servers.items = item("504", "NFLN", "PRE", "p1");
        servers.onWifi(true);
        ActivityController<BoxScoreActivity> game = open();
        assertEquals(View.VISIBLE, shown(game, R.id.cellular_overlay));
        // On wifi the cellular-only stream is never requested for playback.
        assertNull(servers.request("/p/"));
        game.pause().stop().destroy();

        servers.onWifi(false);
        assertEquals(View.GONE, shown(open(), R.id.cellular_overlay));
        assertNotNull(servers.request("/p/p1"));
    }

    @Test
    public void recreatedViewLoadsThePlayer() {
        servers.items = item("504", "FOX", "REG", "a1");
        FragmentManager fragments = open().get().getSupportFragmentManager();
        Fragment live = fragments.findFragmentById(R.id.box_score_live_player);
        // Detaching and attaching destroys and rebuilds the fragment's view. fix() then delivers a
        // location to the new view.
        fragments.beginTransaction().detach(live).commitNow();
        fragments.beginTransaction().attach(live).commitNow();
        servers.fix();
        // One child shows the player was added to the rebuilt view.
        assertEquals(1, ((ViewGroup) live.requireView().findViewById(R.id.jalvilix_player_fragment)).getChildCount());
    }

    @Test
    public void otherVideoHidesAndNoLocationShowsOverlay() {
        servers.liveVideoType = "NONE";
        assertEquals(View.GONE, shown(open(), R.id.root));

        servers.liveVideoType = "NFL";
        // Denying the permission overrides the grant the rule made. The location overlay shows and
        // no auth token is requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(View.VISIBLE, shown(open(), R.id.location_overlay));
        assertNull(servers.request("/DMA/AuthToken"));
    }
}
