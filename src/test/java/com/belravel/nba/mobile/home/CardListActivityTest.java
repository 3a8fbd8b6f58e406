package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {
    /**
     * TitleBarVisible false hides the title bar. The test expects three list items from the two
     * media items and the ad card.
     */
    private static final String FEED = "<Cards><Waistband><Style><TitleBarVisible>false</TitleBarVisible></Style></Waistband>"
            + "<Card><MediaItem Id='v1' Type='VIDEO' Title='Camp day one'/><MediaItem Id='n2' Type='ARTICLE' Title='Roster moves'/></Card>"
            + "<Card ContentType='Ad'><Ad AdUnit='/unit'/></Card></Cards>";
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Resets the Rx hooks so the immediate io scheduler set in the test does not carry over.
        RxJavaHooks.reset();
        server.shutdown();
    }

    @Test
    public void cardListLinkShowsFeedStyledAndStopsAudioOnPause() throws Exception {
        // The response is queued before the server starts so the first feed request receives it.
        server.enqueue(new MockResponse().setBody(FEED));
        server.start(8780);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Activity app = Robolectric.setupActivity(Activity.class);
        // The resolver starts the activity rather than returning it, so the intent is captured
        // from the started activities.
        YCUrlResolver.get().resolveUrl("yinz://cardlist?PATH=/Cards/List&title=News&majorResource=HOME&minorResource=NEWS", app);
        Intent intent = shadowOf(app).getNextStartedActivity();

        ActivityController<CardListActivity> controller = Robolectric.buildActivity(CardListActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        CardListActivity activity = controller.get();
        // The request path comes from the link's PATH parameter.
        assertTrue(server.takeRequest().getPath().startsWith("/Cards/List"));
        assertEquals("News", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.yinz_titlebar).getVisibility());
        RecyclerView list = activity.findViewById(R.id.card_activity_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is measured and laid out. A 1000x4000 box is
        // enough to hold the first card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        assertEquals("Camp day one", ((TextView) list.getChildAt(0).findViewById(R.id.card_media_title)).getText().toString());

        // The refresh needs a second queued response, since each response answers one request.
        server.enqueue(new MockResponse().setBody(FEED));
        RxBus.getInstance().post(new ForceRefreshCardsListEvent());
        ShadowLooper.idleMainLooper();
        // A count of two shows the refresh event made the activity fetch the feed again.
        assertEquals(2, server.getRequestCount());

        MediaItem audio = new MediaItem();
        audio.id = "a1";
        audio.url = "http://localhost:8780/a1.mp3";
        // Registers the URL with a 60000 ms duration and no preparation delay, so the shadow media
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setParentActivity ties the player to this activity, and pausing the activity is what the
        // last check expects to stop it.
        InlineAudioPlayer.INSTANCE.init(activity, audio).setParentActivity(new WeakReference<>(activity)).play();
        assertTrue(InlineAudioPlayer.INSTANCE.isPlaying());
        controller.pause();
        assertFalse(InlineAudioPlayer.INSTANCE.isPlaying());
    }
}
