/*
 * Robolectric tests for the media card view holder as CardsRecyclerViewAdapter creates and binds
 * it from card XML, covering styled text, labels, tap actions, save-for-later and inline video.
 * setUp pins the static Config flags, drops the saved-media singleton and clears the inline-viewed
 * map, because tests change them and static values outlive a test. tearDown stops the shared
 * inline player. bind rebuilds the adapter on each call and stores it in the adapter field, which
 * later steps use to detach a holder or to bind a hand-built one.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.application.NBAMobileApplication;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.home.recycler.IsItemReadTask;
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer;
import com.belravel.nba.mobile.media.cache.SavedMediaCache;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoView;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.eagles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;


@RunWith(RobolectricTestRunner.class)
public class BaseMediaViewHolderTest {
    private FragmentActivity activity;
    /**
     * Adapter from the latest bind; each later bind replaces it.
     */
    private CardsRecyclerViewAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // Config flags are static and one test changes both, so they are reset before each test.
        Config.LEAGUE = Config.LEAGUE_NFL;
        Config.USE_LIVE_ASSET_MEDIA_CARDS = false;
        // Nulls the SavedMediaCache singleton so getInstance makes a new one for this test.
        ReflectionHelpers.setStaticField(SavedMediaCache.class, "mInstance", null);
        // Clears the static map of inline videos being viewed so entries from an earlier test
        // cannot show up in the key-set checks.
        NBAMobileApplication.inlineVideosViewed.clear();
    }

    @After
    public void tearDown() {
        // Stops the shared inline player so a video started by one test is not still playing in
        // the next.
        ImaInlineVideoPlayer.INSTANCE.stopVideoPlayBackAndReleaseResources(false);
    }

    /** Video v1's card as a list binds it. */
    private BaseMediaViewHolder bind(String contentType, String style, String item) {
        // Style and item attributes are spliced in as raw text, so callers pass attribute strings
        // such as "Duration='95'".
        Card card = new Card(NodeFactory.nodeFromString("<Card ContentType='" + contentType + "'><Style " + style
                + "/><MediaItem Id='v1' Type='VIDEO' Title='Camp day' Url='http://localhost:8780/v1' " + item + "/></Card>"), activity);
        adapter = new CardsRecyclerViewAdapter(activity, activity, "HOME", null);
        adapter.setCards(new Card[]{card});
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public wrappers around
        // onCreateViewHolder and onBindViewHolder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return (BaseMediaViewHolder) holder;
    }

    private static String text(BaseMediaViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int visibility(BaseMediaViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility();
    }

    private String nextStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last call; null means none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bindShowsTheItemAsStyledAndATapPlaysIt() {
        BaseMediaViewHolder holder = bind("Media", "TitleUppercase='true' ShowAuthor='true' ShowTypeLabel='true' ShowShareButton='true'",
                "Author='Reporter' Duration='95' Shareable='true'");
        // TitleUppercase turns Camp day into CAMP DAY.
        assertEquals("CAMP DAY", text(holder, R.id.card_media_title));
        assertEquals("Reporter", text(holder, R.id.card_media_author));
        // Duration is in seconds: 95 = 1 minute 35 seconds, shown as 1:35.
        assertEquals("1:35", text(holder, R.id.card_media_duration));
        assertEquals(View.VISIBLE, visibility(holder, R.id.card_media_share_button));

        // A tap must start the full-screen player with v1, show the read overlay and add v1 to the
        // READ_MEDIA_ITEMS set in default preferences.
        holder.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("v1", ((MediaItem) intent.getSerializableExtra(ImaVideoPlayerActivity.EXTRA_ITEM)).id);
        assertEquals(View.VISIBLE, visibility(holder, R.id.card_media_read_overlay));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet(IsItemReadTask.READ_MEDIA_ITEMS, Set.of()).contains("v1"));
    }

    @Test
    public void labelPrecedenceLiveTextOrIndicatorAndNoDurationAtZero() {
        String live = "ShowTypeLabel='true' LiveIndicator='true'";
        // An explicit TypeLabel wins over the live state: NEWS is shown though LiveNow is set.
        assertEquals("NEWS", text(bind("Media", live + " TypeLabel='NEWS'", "LiveNow='true'"), R.id.card_media_label));

        BaseMediaViewHolder holder = bind("Media", live, "LiveNow='true'");
        // Without a type label a live item shows the text LIVE instead of the separate indicator,
        // and with no Duration the duration view is hidden.
        assertEquals("LIVE", text(holder, R.id.card_media_label));
        assertEquals(View.GONE, visibility(holder, R.id.card_media_live_indicator));
        assertEquals(View.GONE, visibility(holder, R.id.card_media_duration));

        // With live asset cards on, the label falls back to the media type and the live indicator
        // shows instead.
        Config.USE_LIVE_ASSET_MEDIA_CARDS = true;
        holder = bind("Media", live, "LiveNow='true'");
        assertEquals("VIDEO", text(holder, R.id.card_media_label));
        assertEquals(View.VISIBLE, visibility(holder, R.id.card_media_live_indicator));
    }

    @Test
    public void clickthroughLinkOpensInsteadOfPlaying() {
        // A ClickthroughUrl makes the tap open the web screen rather than the video player.
        bind("Media", "", "ClickthroughUrl='https://example.com/story'").itemView.performClick();
        assertEquals(WebActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void saveTogglesBothWaysAndRefreshesOnlyTheSavedList() {
        // Drops the last sticky event before the listener registers, so events holds only what the
        // clicks below post.
        RxBus.getInstance().removeLastStickyEvent();
        List<Object> events = new ArrayList<>();
        RxBus.getInstance().register(ForceRefreshCardsListEvent.class, events::add);
        View save = bind("Media", "", "").itemView.findViewById(R.id.card_media_save_for_later);
        SavedMediaCache saved = SavedMediaCache.getInstance(activity);
        // On an ordinary Media card each click flips the saved state and shows the matching toast,
        // but posts no refresh event.
        save.performClick();
        assertTrue(saved.isMediaItemSaved("v1"));
        assertEquals("Item saved to profile", ShadowToast.getTextOfLatestToast());
        save.performClick();
        assertFalse(saved.isMediaItemSaved("v1"));
        assertEquals("Item removed from profile", ShadowToast.getTextOfLatestToast());
        assertEquals(0, events.size());

        // Saved again so the SavedMedia card below has something to remove; unsaving from that
        // list must post exactly one ForceRefreshCardsListEvent.
        save.performClick();
        bind("SavedMedia", "", "").itemView.findViewById(R.id.card_media_save_for_later).performClick();
        assertFalse(saved.isMediaItemSaved("v1"));
        assertEquals(1, events.size());
    }

    @Test
    public void inlineVideoPlaysInTheCardForNflOnceAndItsPageViewEndsOnDetach() {
        // With a league other than NFL, an InlineVideo card still opens the full-screen player and
        // nothing plays in the card.
        Config.LEAGUE = "NBA";
        bind("Media", "InlineVideo='true'", "").itemView.performClick();
        assertFalse(ImaInlineVideoPlayer.INSTANCE.isPlaying());
        assertEquals(ImaVideoPlayerActivity.class.getName(), nextStartedActivity());

        Config.LEAGUE = Config.LEAGUE_NFL;
        BaseMediaViewHolder holder = bind("Media", "InlineVideo='true'", "");
        // A page view left from an earlier video v0; the key-set check below expects it gone once
        // v1 plays.
        NBAMobileApplication.inlineVideosViewed.put("v0", AnalyticsManager.startPageView("inline", "v0", null, null)); // played before
        holder.itemView.performClick();
        // No activity starts, since the video plays inside the card.
        assertNull(nextStartedActivity());
        assertEquals("v1", ImaInlineVideoPlayer.INSTANCE.getPlayingMediaItemId());
        assertEquals(Set.of("v1"), NBAMobileApplication.inlineVideosViewed.keySet());
        ViewGroup container = holder.getInlineMediaViewContainer();
        assertEquals(View.VISIBLE, container.getVisibility());
        View video = container.getChildAt(0);
        assertTrue(video instanceof ImaVideoView);
        String key = NBAMobileApplication.inlineVideosViewed.get("v1");
        // Page view count before a second tap, to show that tapping the playing card neither
        // rebuilds the video view nor opens another page view.
        int pageViews = AnalyticsManager.PAGE_VIEWS.size();

        holder.itemView.performClick();
        // The same video view instance stays in the container.
        assertSame(video, container.getChildAt(0));
        assertEquals(pageViews, AnalyticsManager.PAGE_VIEWS.size());

        // Detaching the holder must stop playback, empty the viewed map and set an end time on the
        // page view recorded for v1.
        adapter.onViewDetachedFromWindow(holder);
        assertFalse(ImaInlineVideoPlayer.INSTANCE.isPlaying());
        assertTrue(NBAMobileApplication.inlineVideosViewed.isEmpty());
        assertTrue(AnalyticsManager.PAGE_VIEWS.stream().anyMatch(v -> v.key.equals(key) && v.endTime != 0));
    }

    @Test
    public void inlineVideoPlaysInACardLayoutWithoutAFullScreenToggle() {
        // Binds only to set adapter to one holding the v1 card, through which the hand-built
        // holder below is bound.
        bind("Media", "InlineVideo='true'", "");
        View view = LayoutInflater.from(activity).inflate(R.layout.card_media, new FrameLayout(activity), false);
        ViewGroup container = view.findViewById(R.id.card_media_inline_video_player_container);
        // Takes the full-screen toggle out of the layout, so inline playback is checked without
        // it.
        container.removeView(view.findViewById(R.id.card_media_full_screen_toggle));
        BaseMediaViewHolder holder = new BaseMediaViewHolder(view, adapter);
        // The pre-action is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        holder.setInlineMediaPlaybackPreAction(() -> Unit.INSTANCE);
        adapter.bindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals("v1", ImaInlineVideoPlayer.INSTANCE.getPlayingMediaItemId());
        assertTrue(container.getChildAt(0) instanceof ImaVideoView);
        // The video view sits first, beside the container's one remaining child.
        assertEquals(2, container.getChildCount());
    }
}
