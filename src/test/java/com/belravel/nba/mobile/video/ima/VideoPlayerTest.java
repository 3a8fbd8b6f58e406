/*
 * Robolectric tests for the video player screen opened from a yinz video link, run against a
 * MockWebServer whose dispatcher answers by path. Video URLs redirect to stream URLs, and the
 * server also serves an up-next list and a preroll config. Helpers open a link as a tap would,
 * wait until a stream is playing, and post taps on the VIDEO_Q_BUS bus by row index. Because the
 * server answers on its own threads, waitFor alternates running main-looper tasks with short
 * sleeps under a 30-second limit. Tests cover up-next navigation and autoplay, ads and their
 * interval rules, progress analytics, restore after a stop or recreation, and a failing list
 * fetch; setUp resets the player's static state before each one.
 */
package com.belravel.nba.mobile.video.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AnalyticsAction.ActionType;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.media.VideoClickedEvent;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private final MockWebServer server = new MockWebServer();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Body served for /Ads/PrerollConfig; a test can change it before the player fetches it.
     */
    private String prerollJson = "{\"default_interval\":0}";
    /**
     * Status code for the up-next list; failedListIsFetchedOnce sets it to 500.
     */
    private int taggedListCode = 200;
    /**
     * Incremented on the server's own thread, hence atomic.
     */
    private final AtomicInteger taggedListRequests = new AtomicInteger();
    /**
     * A count of 0 lets the list answer at once; a test that sets a count of 1 holds the answer
     * until countDown. Volatile because the dispatcher reads it on a server thread.
     */
    private volatile CountDownLatch taggedListGate = new CountDownLatch(0);
    private ActivityController<ImaVideoPlayerActivity> controller;
    private VideoPlayerFragment fragment;

    @Before
    public void setUp() throws Exception {
        // One dispatcher answers by path instead of a queue, so any number of requests, in any
        // order, get consistent answers.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.startsWith("/Media/Video/")) {
                    // Video URLs redirect to the matching stream path, so a played item's final
                    // path is /Media/Stream/<id>.
                    return new MockResponse().setResponseCode(302).setHeader("Location", path.replace("Video", "Stream"));
                }
                switch (path) {
                    case "/Media/TaggedList":
                        taggedListRequests.incrementAndGet();
                        try {
                            // Blocks only the server thread; if the latch is not opened within 30
                            // seconds, await returns false and the list is sent anyway.
                            taggedListGate.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        // The list holds videos v2 and v3 with audio item a9 between them; the
                        // tests expect three rows in all, a header plus v2 and v3.
                        return new MockResponse().setResponseCode(taggedListCode).setBody("<Media><Section><MediaItem Id=\"v2\" Type=\"VIDEO\" Url=\"" + video("v2")
                                + "\"/><MediaItem Id=\"a9\" Type=\"AUDIO\"/><MediaItem Id=\"v3\" Type=\"VIDEO\" Url=\"" + video("v3") + "\"/></Section></Media>");
                    case "/Ads/PrerollConfig":
                        return new MockResponse().setBody(prerollJson);
                }
                // Stream paths get a minimal HLS playlist header and any other path an empty body.
                return new MockResponse().setBody(path.startsWith("/Media/Stream/") ? "#EXTM3U" : "");
            }
        });
        server.start(8780);
        // Player statics and the recorded analytics and loyalty events outlive a test in the same
        // JVM, so each is reset; removing the sticky event keeps an earlier test's last tap from
        // reaching the new screen.
        VideoPlayerFragment.IMA_INITIALIZED = false;
        VideoPlayerFragment.PLAYS_SINCE_AD = 0;
        AnalyticsManager.ACTIONS.clear();
        LoyaltyManager.REPORTED.clear();
        RxBus.getNamedInstance("VIDEO_Q_BUS").removeLastStickyEvent();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Some tests destroy the activity themselves, so it is destroyed here only while still
        // alive.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private String video(String id) {
        return server.url("/Media/Video/" + id).toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock limit, since the server and IO threads do not follow Robolectric's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs queued main-thread work one task at a time, checking the condition after each;
            // when nothing is queued, it sleeps briefly so other threads can post results.
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
        }
    }

    /** Opens a video link the way a tap does. */
    private void openVideoLink(String id) {
        // resolveUrl starts the player through the application context; Robolectric only records
        // the intent, which is taken back here and used to build the activity.
        YCUrlResolver.get().resolveUrl("yinz://video?id=" + id + "&title=T" + id + "&channel=news&url=" + video(id), app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(ImaVideoPlayerActivity.class, intent).setup();
        fragment = (VideoPlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("videofragment");
    }

    private void openAndPlay(String id) throws Exception {
        openVideoLink(id);
        awaitPlaying(id);
        // Three rows mean the header plus the two videos of the tagged list.
        waitFor(() -> upNextRows() == 3);
    }

    private MediaItem item(String id, String channel) {
        MediaItem item = new MediaItem();
        item.id = id;
        item.type = MediaItem.Type.VIDEO;
        // Points at the redirecting video path, as links do.
        item.url = video(id);
        item.ad_channel = channel;
        return item;
    }

    private SharedPreferences prefs() {
        return controller.get().getSharedPreferences("Video player preroll config pref file ", Context.MODE_PRIVATE);
    }

    private void tap(int rawIdx) {
        // rawIdx counts the header as row 0, so 1 is the first item after it.
        RxBus.getNamedInstance("VIDEO_Q_BUS").post(new VideoClickedEvent(rawIdx));
    }

    private ShadowVideoView video() {
        return shadowOf(fragment.videoView);
    }

    private void awaitPlaying(String id) throws Exception {
        String stream = server.url("/Media/Stream/" + id).toString();
        // Playing means the view was given the stream path reached through the redirect and no ad
        // is showing.
        waitFor(() -> stream.equals(video().getVideoPath()) && !fragment.isAdPlaying());
    }

    private int upNextRows() {
        RecyclerView.Adapter<?> rows = ((RecyclerView) controller.get().findViewById(R.id.upNextRv)).getAdapter();
        return rows == null ? 0 : rows.getItemCount(); // a restored screen sets it when its list arrives
    }

    private void completeContent() {
        // The shadow view never plays, so the test calls the completion listener itself, passing a
        // null player.
        video().getOnCompletionListener().onCompletion(null);
    }

    private long count(ActionType type) {
        return AnalyticsManager.ACTIONS.stream().filter(a -> a.type == type).count();
    }

    @Test
    public void videoLinkPlaysContentAndShowsUpNext() throws Exception {
        openAndPlay("v1");
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(1, count(ActionType.VOD_BEGIN));
        assertEquals(1, LoyaltyManager.REPORTED.size()); // once, though the preroll config came after the first play
        assertEquals(LoyaltyManager.UserActionType.PLAY_VIDEO, LoyaltyManager.REPORTED.get(0).type);
        completeContent();
        assertEquals(1, count(ActionType.VOD_100));
        // With autoplay on, completion is expected to show up next with its countdown.
        assertEquals(View.VISIBLE, fragment.upNextContainer.getVisibility());
        assertEquals(View.VISIBLE, fragment.timeRemaining.getVisibility());
        // leaving during the countdown: the closed screen is asked for no next video
        controller.pause().stop().destroy();
        // Advancing the clock six seconds lets any countdown task due in that time run against the
        // destroyed screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, controller.get().smokeScreen.getVisibility());
        // A link without a url parameter is expected to be refused.
        assertFalse("no url, no screen", YCUrlResolver.get().resolveUrl("yinz://video?id=v1&title=T", app));
    }

    @Test
    public void upNextNextPreviousAndLastItem() throws Exception {
        openAndPlay("v1");
        completeContent();
        // Plays the next item after completion, which is v2, the first up-next item.
        fragment.playNext.performClick();
        awaitPlaying("v2");
        assertEquals(3, upNextRows()); // header, previous v1, v3
        tap(1);
        awaitPlaying("v1");
        assertEquals(3, upNextRows()); // back to header, v2, v3
        completeContent();
        fragment.playNext.performClick();
        awaitPlaying("v2"); // no older history: next is the first up-next item
        // Row 2 is the second item after the header, here v3.
        tap(2);
        awaitPlaying("v3");
        completeContent();
        // v3 is last, so nothing is offered after it.
        assertEquals(View.GONE, fragment.upNextContainer.getVisibility());
    }

    @Test
    public void autoplayOffShowsReplay() throws Exception {
        openAndPlay("v1");
        RecyclerView list = controller.get().findViewById(R.id.upNextRv);
        // A RecyclerView binds rows only after measure and layout, so the list is laid out by hand
        // to get the header's view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The autoplay switch sits in the header row at position 0; clicking it turns autoplay
        // off.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.up_next_autoplay_switch).performClick();
        completeContent();
        // Without autoplay, completion is expected to show the secondary text and no countdown.
        assertEquals(View.VISIBLE, fragment.secondaryText.getVisibility());
        assertEquals(View.GONE, fragment.timeRemaining.getVisibility());
        fragment.replay.performClick();
        assertEquals(View.GONE, fragment.upNextContainer.getVisibility());
        // Replay is expected to hide up next and start the same video again.
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    @Test
    public void tapDuringAdIsQueuedUntilTheAdEnds() throws Exception {
        openAndPlay("v1");
        PrerollConfig config = new PrerollConfig();
        config.default_interval = 1;
        // An interval of 1 is expected to put an ad before the next play.
        VideoPlayerFragment.initPreroll(config);
        tap(1);
        // tap(1) starts v2 behind an ad; the second tap comes while the ad runs and is expected to
        // be held.
        waitFor(fragment::isAdPlaying);
        tap(2);
        assertTrue(controller.get().hasQueuedMedia());
        // v3, not v2, plays once the ad ends, and the queue is empty afterwards.
        awaitPlaying("v3");
        assertFalse(controller.get().hasQueuedMedia());
    }

    @Test
    public void prerollFollowsIntervalGraceAndPersistedCounter() throws Exception {
        openAndPlay("v1");
        PrerollConfig config = new PrerollConfig();
        config.default_interval = 3;
        config.initial_grace_period = 2;
        config.channel_interval = new HashMap<>();
        config.channel_interval.put("news", 2);
        config.channel_interval.put("none", 0);
        // The default interval is 3, news has 2 and none has 0; in the table, case 0 sends a news
        // item after two plays and case 2 sends a channel not in the map, which falls back to the
        // default.
        VideoPlayerFragment.initPreroll(config);
        // plays since the last ad, channel, persisted counter -> preroll expected
        Object[][] cases = {{2, "news", false, true}, {3, "news", false, false}, {3, "other", false, true},
                {0, "none", false, false}, {1, "other", true, false}, {2, "other", true, true}, {4, "other", true, false}};
        // Each case sets the in-memory counter and the stored counter to the same count, so the
        // expected result holds whichever one persist_counter selects.
        for (int n = 0; n < cases.length; n++) {
            Object[] c = cases[n];
            int plays = (Integer) c[0];
            config.persist_counter = (Boolean) c[2];
            VideoPlayerFragment.PLAYS_SINCE_AD = plays;
            prefs().edit().putInt("Video player preroll played count", plays).commit();
            // Hidden first so the check below reflects only this play; a visible spinner frame is
            // taken as the sign of a preroll.
            fragment.hideSpinner();
            // Each case gets a fresh id, so its stream path is new and awaitPlaying cannot match
            // the previous item.
            fragment.playMedia(item("p" + n, (String) c[1]));
            awaitPlaying("p" + n);
            assertEquals("case " + n, c[3], fragment.spinnerFrame.getVisibility() == View.VISIBLE);
            // With the counter persisted, one play is expected to add one to the stored count.
            if (config.persist_counter) assertEquals(plays + 1, prefs().getInt("Video player preroll played count", 0));
        }
    }

    @Test
    public void progressThresholdsAreReportedOnceEach() throws Exception {
        openVideoLink("v1");
        awaitPlaying("v1");
        // With a duration of 1000, seeking to 300 is 30%, past the 25% mark.
        video().setDuration(1000);
        fragment.videoView.seekTo(300);
        waitFor(() -> count(ActionType.VOD_25) == 1);
        // Seeking back to 20% and reporting the seek as done must not let the 25% mark be sent
        // again when it is passed a second time.
        fragment.videoView.seekTo(200);
        fragment.onSeekComplete(null);
        // 800 is 80%, past both 50% and 75%; each of the three marks must be counted once.
        fragment.videoView.seekTo(800);
        waitFor(() -> count(ActionType.VOD_75) == 1);
        assertEquals(1, count(ActionType.VOD_25));
        assertEquals(1, count(ActionType.VOD_50));
    }

    @Test
    public void savedIndexSurvivesRestoreAndTapsWorkAfterRestart() throws Exception {
        // A count of 1 holds the list answer on the server thread, so the fetch is still pending
        // when the screen stops.
        taggedListGate = new CountDownLatch(1);
        openVideoLink("v1");
        // onStop then onStart: the list fetch pending at onStop and the tap subscription must come back
        controller.pause().stop();
        // Opened while the screen is stopped, so the answer arrives between onStop and onStart.
        taggedListGate.countDown();
        controller.restart().resume();
        waitFor(() -> upNextRows() == 3);
        tap(1);
        // A tap that works after the restart shows the bus subscription came back.
        awaitPlaying("v2");
        // v2 sits at index 0 of the rebuilt list; a restored screen keeps only what follows it
        Bundle saved = new Bundle();
        // The saved state is passed to a new activity built from the same intent.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(ImaVideoPlayerActivity.class, controller.getIntent()).setup(saved);
        // Two rows: the header and v3, the only item after v2.
        waitFor(() -> upNextRows() == 2);
        // The new activity has its own fragment, so the field is looked up again.
        fragment = (VideoPlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("videofragment");
        awaitPlaying("v2"); // the restored screen plays its item again
    }

    @Test
    public void failedListIsFetchedOnce() throws Exception {
        // Every list request now fails with 500.
        taggedListCode = 500;
        openVideoLink("v1");
        awaitPlaying("v1");
        long end = System.currentTimeMillis() + 1000;
        // Waits up to one second for a second request, stopping early if one appears; the count
        // must stay at 1.
        waitFor(() -> taggedListRequests.get() > 1 || System.currentTimeMillis() > end);
        assertEquals(1, taggedListRequests.get());
    }
}
