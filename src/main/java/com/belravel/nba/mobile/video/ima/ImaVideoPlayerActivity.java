/*
 * Hosts a video player fragment beside an "up next" list and decides what plays next. onCreate
 * reads the item and list index from the intent or the restored bundle, builds the list from the
 * static originalVideoList or fetches a tagged list over the network, and adds the player
 * fragment. onStart listens for VideoClickedEvent on a named bus and plays the first item. Clicks
 * that arrive while an ad plays are held until onAdCompleted. The previousItems deque keeps the
 * items played before, so the top row of the list can offer the last one again.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.media.VideoClickedEvent;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.list.AutoPlayMediaRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.video.VideoPlayerClientInterface;
import com.belravel.nba.mobile.video.VideoPlayerHostInterface;
import com.belravel.nfl.eagles.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ImaVideoPlayerActivity extends YinzActivity implements
        AdobeManager.LoadingAdobeTracker,
        VideoPlayerHostInterface {

    /**
     * Shared by every instance; onCreate overwrites it from the restored bundle, and -1 is its
     * starting value.
     */
    public static int positionRightNow = -1;
    /**
     * onCreate reads the item, index and analytics values from these intent keys;
     * getLoadedAdobeExtraVars reads the referrer key.
     */
    public static final String EXTRA_ITEM = "Video player activity extra media item";
    public static final String EXTRA_CURRENT_ITEM_IDX = "Video player current item index";
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
    public static final String EXTRA_NFL_DEEP_LINKING_REFERRER = "Video player activity extra nfl deep linking referrer";
    public static final String EXTRA_IS_LIVE = "Video player activity extra boolean is live";

    /**
     * Holds the bus registration made in onStart; onStop clears it and the next onStart adds a new
     * one.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /** The tagged list fetch, kept apart from subscriptions so onStop does not cancel it. */
    private Subscription taggedListSubscription;
    private static final String TAG = ImaVideoPlayerActivity.class.getSimpleName();

    /**
     * Both lists are static, so all instances share them. originalVideoList is the full list as
     * handed in or fetched, currentVideoList is what the up-next list shows, and onDestroy clears
     * both.
     */
    private static List<MediaItem> originalVideoList = Collections.emptyList();
    private static List<MediaItem> currentVideoList = Collections.emptyList();

    private static final String KEY_CURRENT_MEDIA_ITEM = "saved current media item";
    private static final String KEY_CURRENT_ITEM_IDX = "saved current item index";
    private String analyticsMajorRes;
    private String analyticsMinorRes;

    @BindView(com.belravel.vrplayer.R.id.main_layout)
    ConstraintLayout mainLayout;

    @BindView(R.id.upNextRv)
    RecyclerView upNextRecyclerView;
    private AutoPlayMediaRecyclerViewAdapter mediaRecyclerViewAdapter = null;

    @BindView(R.id.smoke_screen)
    View smokeScreen;

    private VideoPlayerClientInterface playerClient;
    /**
     * The next item to play sits at currentItemIdx + 1 in currentVideoList; -1 means index 0 is
     * next, and 0 means index 0 holds the previous item.
     */
    private int currentItemIdx;
    private MediaItem mediaItem;

    private static final String VIDEO_FRAGMENT = "videofragment";

    /**
     * The most recently replaced item is at the head; playVideoAtIndex pushes on a normal pick and
     * pops when the last played item is picked again.
     */
    private Deque<MediaItem> previousItems = new LinkedList<>();
    private boolean newCreation = true;
    /**
     * Index clicked while an ad was playing, or -1 when nothing waits; onAdCompleted plays it and
     * resets both fields.
     */
    private int queuedItemIdx = -1;
    private boolean queuedLastVideoRequested = false;


    /**
     * Copies the argument, so later changes by the caller do not reach the activity's list.
     */
    public static void setOriginalVideoList(List<MediaItem> originalVideoList) {
        ImaVideoPlayerActivity.originalVideoList = new ArrayList<>(originalVideoList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ZZZ", "VideoActivity oncreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_player_activity_ima_preroll);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        analyticsMajorRes = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        analyticsMinorRes = intent.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);
        // A restored instance also gets a fresh player fragment below, so onStart plays the saved
        // item in it as well.
        if (savedInstanceState != null) {
            this.newCreation = true;
            this.mediaItem = (MediaItem) savedInstanceState.getSerializable(KEY_CURRENT_MEDIA_ITEM);
            positionRightNow = savedInstanceState.getInt("CURRENT_POSITION");
            Log.d("Vid_Debug", "Got Value as : " +positionRightNow);
            this.currentItemIdx = savedInstanceState.getInt(KEY_CURRENT_ITEM_IDX, -1);
        } else {
            this.newCreation = true;
            this.mediaItem = (MediaItem) intent.getSerializableExtra(EXTRA_ITEM);
            this.currentItemIdx = intent.getIntExtra(EXTRA_CURRENT_ITEM_IDX, -1);
        }

        // Swallows taps so they don't reach the views underneath
        smokeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setupUpNextList();

        // The fragment is made here but plays nothing until onStart calls playMedia.
        playerClient = VideoPlayerFragment.newInstance(analyticsMajorRes, analyticsMinorRes);

        // The fragment lives in video_container under VIDEO_FRAGMENT; onDestroy removes it.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_container, (Fragment) playerClient, VIDEO_FRAGMENT).commit();
    }

    /**
     * With no list handed in, the list is fetched and this method runs again from a fetch
     * result that holds video items.
     */
    private void setupUpNextList() {
        // On the first call currentItemIdx still holds the intent index into the full list.
        // Example: index 2 of six items leaves items 3 to 5 as up next, and the index becomes -1.
        if (!originalVideoList.isEmpty()) {
            currentVideoList = new ArrayList<>(originalVideoList);
            mediaRecyclerViewAdapter = new AutoPlayMediaRecyclerViewAdapter();
            mediaRecyclerViewAdapter.setItems(buildUpNextList(false));
            upNextRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            upNextRecyclerView.setAdapter(mediaRecyclerViewAdapter);
        } else {
            // The fetch result calls this method again once it has filled originalVideoList.
            loadTaggedList();
        }
    }

    /**
     * Only onConfigurationChanged calls this, so the first layout comes from the XML. Landscape
     * pins the bottom edge and sizes the width from the height; portrait frees the bottom edge and
     * sizes the height from the width.
     */
    private void adjustVideoSize(int orientation) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainLayout);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSet.connect(R.id.video_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.setDimensionRatio(R.id.video_container, "W,16:9");

            mainLayout.setBackgroundColor(Color.BLACK);
        } else {
            constraintSet.setDimensionRatio(R.id.video_container, "H,16:9");
            constraintSet.clear(R.id.video_container, ConstraintSet.BOTTOM);

            mainLayout.setBackgroundColor(Color.WHITE);
        }
        constraintSet.applyTo(mainLayout);
    }

    /**
     * Shrinks currentVideoList in place and returns it. Example: five items with currentItemIdx 1
     * keep items 2 to 4; an index of -1 keeps them all; min() turns an index at or past the end
     * into an empty list.
     */
    private List<MediaItem> buildUpNextList(boolean onlyBehindCurrent) {
        // Drop everything up to and including the current item
        currentVideoList = currentVideoList.subList(Math.min(currentItemIdx + 1, currentVideoList.size()), currentVideoList.size());
        // 0 when the caller will insert the previous item at index 0, so the next item stays at
        // index 1; -1 otherwise.
        currentItemIdx = !onlyBehindCurrent ? -1 : 0;
        return currentVideoList;
    }

    @Override
    protected void onStart() {
        super.onStart();
        subscriptions.add(RxBus.getNamedInstance("VIDEO_Q_BUS").register(VideoClickedEvent.class, new Action1<VideoClickedEvent>() {
            @Override
            public void call(VideoClickedEvent event) {
                // Removes the sticky event once it is handled, so the same click is not acted on
                // again.
                RxBus.getNamedInstance("VIDEO_Q_BUS").removeLastStickyEvent();
                // During an ad the choice is only stored; onAdCompleted applies it.
                if (playerClient.isAdPlaying()) {
                    queuedItemIdx = mediaRecyclerViewAdapter.convertRawIdxToListIdx(event.index);
                    queuedLastVideoRequested = mediaRecyclerViewAdapter.didClickLastPlayedVideo(event.index);
                } else {
                    currentItemIdx = mediaRecyclerViewAdapter.convertRawIdxToListIdx(event.index);
                    playVideoAtIndex(currentItemIdx, mediaRecyclerViewAdapter.didClickLastPlayedVideo(event.index));
                }
            }
        }));

        // Only the first start after onCreate plays the item, from the intent or the saved state.
        // Later restarts leave playback to the fragment.
        if (newCreation) {
            newCreation = false;
            playerClient.playMedia(mediaItem);
        }
    }

    /**
     * Reads the chosen item before the list is rebuilt, because the rebuild shifts every index. An
     * index at or past the end only logs and plays nothing.
     */
    void playVideoAtIndex(int idx, boolean indexIsLastPlayedmediaItem) {
        // Shown for each switch; onAdCompleted hides it again.
        smokeScreen.setVisibility(View.VISIBLE);
        if (idx < currentVideoList.size()) {
            MediaItem item = currentVideoList.get(idx);

            List<MediaItem> list;
            if (indexIsLastPlayedmediaItem) {
                // The item at index 0 is the previous one being replayed, and the new list is
                // everything after it in the full list. Example: full list A, B, C, D and
                // replaying B gives seed 1 and the list C, D. If the item is not found, indexOf
                // gives -1 and the whole list is kept.
                int seed = originalVideoList.indexOf(currentVideoList.get(0));
                list = new ArrayList<>(originalVideoList.subList(seed + 1, originalVideoList.size()));
                currentVideoList = list;
                // Drops the replayed item from the history, so the item before it, if any, becomes
                // the new top row.
                previousItems.pollFirst();
                currentItemIdx = previousItems.isEmpty() ? -1 : 0;
            } else {
                // Pushing before the rebuild makes the deque non-empty, so buildUpNextList sets
                // the index to 0 and leaves room for the previous row. Example: the list P, A, B,
                // C with B clicked at 2 becomes X, C, where X is the item that was playing.
                previousItems.offerFirst(mediaItem);
                list = buildUpNextList(!previousItems.isEmpty());
            }

            // In the normal branch list is currentVideoList itself, so this insert also shifts the
            // indexes that onMediaCompleted and onNextVideoRequested use.
            MediaItem previousItem = previousItems.peekFirst();
            if (previousItem != null) {
                list.add(0, previousItem);
            }

            mediaRecyclerViewAdapter.updateData(list, !previousItems.isEmpty());

            mediaItem = item;
            playerClient.playMedia(mediaItem);
            // Records a page view for each item played, when an analytics session exists.
            if (AnalyticsManager.hasCurrentSession()) {
                AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(
                        AnalyticsAction.ActionType.PAGE_VIEW, analyticsMajorRes,
                        mediaItem.getId(), null, null
                ));
            }
        } else {
            DLog.v("Triplicate", "This was the last item in video list. Nothing more to play");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back from the bundle in onCreate.
        outState.putInt(KEY_CURRENT_ITEM_IDX, currentItemIdx);
        // The item itself is saved, so a restored activity does not need the list to find it
        // again.
        outState.putSerializable(KEY_CURRENT_MEDIA_ITEM, mediaItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DLog.v("ZZZ onConfig changed:" + ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait"));
        adjustVideoSize(newConfig.orientation);
    }

    @Override
    protected void onResume() {
        // The screen stays on only between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    protected void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // clear() keeps the composite usable, so the add in the next onStart takes effect;
        // unsubscribe() would end any later add at once.
        if (subscriptions != null)
            subscriptions.clear();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Allows state loss because the activity state may already have been saved when this runs.
        getSupportFragmentManager().beginTransaction().remove((Fragment) playerClient).commitAllowingStateLoss();
        // The tagged list fetch is cancelled only here, so it can finish while the activity is
        // stopped.
        if (taggedListSubscription != null)
            taggedListSubscription.unsubscribe();
        // Empties the shared lists, so the next launch starts empty unless setOriginalVideoList is
        // called first.
        currentVideoList.clear();
        originalVideoList.clear();

        super.onDestroy();
    }

    @Override
    public String getAnalyticsMajorString() {
        return analyticsMajorRes;
    }

    @Override
    public String getAnalyticsMinorString() {
        return analyticsMinorRes;
    }

    @Override
    protected String getAdobePageDetail() {
        // Returns an empty string when no item has been set.
        return mediaItem == null ? "" : mediaItem.title;
    }

    @Override
    public HashMap<String, String> getLoadedAdobeExtraVars() {
        HashMap<String, String> map = new HashMap<>();

        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_NFL_DEEP_LINKING_REFERRER)) {
            final String deepLinkingReferrer = intent.getStringExtra(EXTRA_NFL_DEEP_LINKING_REFERRER);
            map.put("appReferrer", deepLinkingReferrer);
        } else {
            // Sends a fixed value when the intent has no referrer.
            map.put("appReferrer", "No Referrer");
        }

        return map;
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        return mediaItem;
    }

    @Override
    public void onAdCompleted() {
        // Hidden first; playing a queued item shows it again.
        smokeScreen.setVisibility(View.GONE);
        Log.d(TAG, "onAdCompleted() called");
        if (queuedItemIdx >= 0) {
            currentItemIdx = queuedItemIdx;
            playVideoAtIndex(currentItemIdx, queuedLastVideoRequested);
            queuedItemIdx = -1;
            queuedLastVideoRequested = false;
        }
    }

    @Override
    public boolean onMediaCompleted() {
        return !currentVideoList.isEmpty() && currentItemIdx + 1 < currentVideoList.size();
    }

    @Override
    public void onNextVideoRequested() {
        // The player is expected to call this only after onMediaCompleted returned true.
        currentItemIdx++;
        playVideoAtIndex(currentItemIdx, false);
    }

    @Override
    public boolean hasQueuedMedia() {
        // Lets the player know that onAdCompleted will start a chosen item.
        return queuedItemIdx != -1;
    }

    private void loadTaggedList() {

        // The request runs on an IO thread, and the list is built on the main thread.
        taggedListSubscription = getTaggedListObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MediaData>() {
            @Override
            public void call(MediaData mediaData) {
                // Replaces the shared list instead of adding to it, so a second result does not
                // duplicate items.
                originalVideoList = new ArrayList<>();
                Iterator<MediaGroup> iterator = mediaData.iterator();
                while (iterator.hasNext()) {
                    // Flattens every group and keeps only video items, in group order.
                    for (MediaItem item : iterator.next()) {
                        if (item.type == MediaItem.Type.VIDEO) {
                            originalVideoList.add(item);
                        }
                    }
                }

                // Without video items setupUpNextList would fetch again, so the list stays empty.
                if (!originalVideoList.isEmpty()) {
                    setupUpNextList();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(ImaVideoPlayerActivity.TAG, "Tagged list fetch failed", throwable);
            }
        });

    }

    private Observable<MediaData> getTaggedListObservable() {
        // Runs the blocking request inside map on the subscribing thread. A failed response, an IO
        // error or an IllegalStateException gives an empty MediaData rather than an error, so the
        // subscriber gets no video items.
        return getFullUrlObservable().map(new Func1<String, MediaData>() {
            @Override
            public MediaData call(String url) {
                OkHttpClient client = OkConnectionFactory.getCachedClient();
                Request request = new Request.Builder().url(url).headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS)).build();
                try {
                    DLog.v("RxLoad", "Requesting: " + request.url().toString());
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        MediaData mediaData = new MediaData(NodeFactory.nodeFromBytes(response.body().bytes()));
                        // The body is read into bytes before close(), so parsing does not need an
                        // open response.
                        response.close();
                        return mediaData;
                    }
                    response.close();
                } catch (IOException | IllegalStateException ignored) {

                }
                return new MediaData(new Node());
            }
        });
    }

    /**
     * Builds the URL by adding, in turn, the default parameters, the additional parameters and, if
     * asked for, the geo parameters. Each zipWith pairs the one URL with one value, and subclasses
     * can override the protected sources.
     */
    protected Observable<String> getFullUrlObservable() {
        return Observable.just(BaseConfig.getBaseUrl() + getString(R.string.LOADING_PATH_TAGGED_LIST_VIDEO))
                .zipWith(getDefaultParametersMapObservable(), new Func2<String, Map<String, String>, String>() {
                    @Override
                    public String call(String url, Map<String, String> map) {
                        return ConnectionFactory.addQueryParameters(url, map);
                    }
                })
                .zipWith(getAdditionalParametersMapObservable(), new Func2<String, Map<String, String>, String>() {
                    @Override
                    public String call(String url, Map<String, String> map) {
                        return ConnectionFactory.addQueryParameters(url, map);
                    }
                })
                .zipWith(getShouldAddGeoParametersObservable(), new Func2<String, Boolean, String>() {
                    @Override
                    public String call(String url, Boolean shouldAddGeoParameters) {
                        return shouldAddGeoParameters
                                ? ConnectionFactory.addQueryParameters(url, ConnectionFactory.getGeoParameters())
                                : url;
                    }
                });
    }

    private Observable<? extends Map<String, String>> getDefaultParametersMapObservable() {
        return Observable.just(ConnectionFactory.DEFAULT_PARAMETERS);
    }

    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        // Here geo parameters are always added.
        return Observable.just(true);
    }

    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        // fromCallable reads the preview flag when the request is subscribed, not when the
        // observable is built.
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                HashMap<String, String> params = new HashMap<>();

                if (HiddenSettingsActivity.isInPreviewMode) {
                    params.put("preview", "true");
                }

                return params;
            }
        });
    }
}
