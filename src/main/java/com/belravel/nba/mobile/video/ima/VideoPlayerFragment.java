package com.belravel.nba.mobile.video.ima;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.media.AutoplaySwitchChangeEvent;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.VideoPlayerClientInterface;
import com.belravel.nba.mobile.video.VideoPlayerHostInterface;
import com.belravel.nba.mobile.video.chromecast.LocalPlayerActivity;
import com.belravel.nbamoji.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment that plays a media item in an {@link ImaVideoView}, optionally preceded by an IMA preroll ad.
 */
public class VideoPlayerFragment extends Fragment implements VideoPlayerInterface.PlayerCallback, ImaVideoPlayer.OnContentCompleteListener, ImaVideoPlayer.OnAdCompleteListener, MediaPlayer.OnSeekCompleteListener, VideoPlayerClientInterface {
    private static final String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * Argument keys. Keep them identical between newInstance and onCreateView.
     */
    private static final String KEY_ANALY_MAJOR = "ANALYTICS MAJOR";
    private static final String KEY_ANALY_MINOR = "analytics minor";

    private long startTime;
    private MediaItem mediaItem;

    /**
     * Firstly, the IMA SDK should be initialized by making a request to AdService
     */
    public static  boolean IMA_INITIALIZED = false;

    // Plays since we last fetched an ad
    public static int PLAYS_SINCE_AD = 0;

    /**
     * Sets preroll config, used for setting ad unit id, size, interval, and per channel intervals
     */
    private static PrerollConfig PREROLL_CONFIG;

    /**
     * Preference file and key for the persisted play counter. Renaming either resets the stored
     * count to 0.
     */
    private static final String PREROLL_CONFIG_PREF_FILE = "Video player preroll config pref file ";
    private static final String PREROLL_VIDEO_PLAYS_VALUE = "Video player preroll played count";
    /**
     * Controller around the {@link ImaVideoView} that handles the preroll ad and the content video.
     */
    private ImaController imaController;

    @BindView(R.id.ad_container)
    ViewGroup adContainer;

    @BindView(com.belravel.nfl.eagles.R.id.video_player_video)
    ImaVideoView videoView;

    @BindView(com.belravel.nfl.eagles.R.id.video_activity_spinner_frame)
    View spinnerFrame;
    @BindView(com.belravel.nfl.eagles.R.id.video_activity_spinner)
    ProgressSpinner spinner;

    private ProgressReportingThread reportThread;

    private WeakReference<Activity> host;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean autoplay = Config.AUTOPLAY_VIDEOS;

    @BindView(com.belravel.nfl.eagles.R.id.up_next_layout_container)
    View upNextContainer;
    @BindView(com.belravel.nfl.eagles.R.id.play_next)
    Button playNext;
    @BindView(com.belravel.nfl.eagles.R.id.replay)
    Button replay;

    @BindView(com.belravel.nfl.eagles.R.id.playing_next_label)
    TextView playingNextLabel;
    @BindView(com.belravel.nfl.eagles.R.id.playing_next_value)
    TextView timeRemaining;
    @BindView(com.belravel.nfl.eagles.R.id.secondary_text)
    TextView secondaryText;

    private CountDownTimer currentTimer;

    /**
     * Static and shared by all instances. It ensures that only one of play-next, replay or the
     * countdown's finish acts per up-next display. showUpNextUI and hideUpNextUI clear it again.
     */
    private static volatile boolean didAutoPlay = false;

    private static final long COUNTDOWN_DURATION_S = 5;
    private static final long INTERVAL_MS = 1000;
    /**
     * 5 s × 1000 ms = 5000 ms.
     */
    private static final long COUNTDOWN_DURATION_MS = COUNTDOWN_DURATION_S * INTERVAL_MS;

    private String analyticsMajorRes = "";
    private String analyticsMinorRes = "";

    public static VideoPlayerFragment newInstance(String major, String minor) {
        Bundle b = new Bundle();
        b.putString(KEY_ANALY_MAJOR, major);
        b.putString(KEY_ANALY_MINOR, minor);

        VideoPlayerFragment f = new VideoPlayerFragment();
        f.setArguments(b);
        // The instance survives activity recreation, so mediaItem, imaController and the counters
        // persist. onAttach then replaces host with the new activity.
        f.setRetainInstance(true);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.belravel.nfl.eagles.R.layout.fragment_video_player, container, false);
        ButterKnife.bind(this, view);

        if(getArguments()!=null) {
            analyticsMinorRes = getArguments().getString(KEY_ANALY_MINOR);
            analyticsMajorRes = getArguments().getString(KEY_ANALY_MAJOR);
        }

        hideUpNextUI();

        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlayNextVideo();
            }
        });
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replayCurrentVideo();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // follow changes of the autoplay switch
        this.subscriptions.add(RxBus.getNamedInstance("VIDEO_Q_BUS").register(AutoplaySwitchChangeEvent.class, new Action1<AutoplaySwitchChangeEvent>() {
            @Override
            public void call(AutoplaySwitchChangeEvent event) {
                autoplay = event.isChecked;
            }
        }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, because runOnUiThread and getSharedPreferences are called
        // on it.
        if(!(context instanceof Activity)) {
            throw new RuntimeException("Need an activity parent!");
        }
        host = new WeakReference<>((Activity)context);
    }

    /**
     * In the life cycle methods below we notify the {@link ImaController} so that
     * it can pause and resume playback.
     */

    @Override
    public void onPause() {
        super.onPause();
        // The controller only exists after the first initVideoPlayer, so lifecycle events before
        // that just log.
        if(imaController != null) {
            imaController.pause();
        } else {
            Log.e(TAG, "imaController null on onPause!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(imaController != null) {
            imaController.resume();
        } else {
            Log.e(TAG, "imaController null on onResume!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the autoplay switch subscription, any pending preroll config request and the
        // up-next countdown.
        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if(currentTimer != null) {
            currentTimer.cancel();
        }
        resetState();
    }

    /**
     * Stop the report thread, interupt if necessary
     * unload the player from the Adobe heartbeat tracking
     * cleanup the imaController and stop tracking analytics
     * remove all player callbacks from the video view
     * suspend the video (this will release any resources)
     */
    private void resetState() {
        stopReportThread();
        AdobeManager.trackHeartbeatVideoUnload();

        if(imaController != null) {
            // track the analytics
            if(!imaController.adFinishedPlaying && !imaController.adClickedAndNotResumed) {
                imaController.registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_ABORT);
            }
            imaController.tearDown();
        }

        if(videoView != null) {
            videoView.removeAllPlayerCallbacks();
            // suspend() can throw IllegalStateException depending on player state. It is ignored
            // so teardown from onDestroy or cleanup() does not crash.
            try {
                videoView.suspend();
            } catch(IllegalStateException ise) {
            }
        }
    }

    /**
     * Here I set up for the break down of the decision making stage. I will get the
     * prerollConfig and determine if I need to preroll ad with that
     */
    private void initVideoPlayer() {
        // Also reached from the network callback, which can arrive after the view or the fragment
        // is gone.
        if(!isAdded() || videoView ==null) {
            // reference was lost, short circuit
            return;
        }
        // Tears down any previous report thread, controller and player callbacks. Without this, a
        // second play would add this fragment as a callback twice and leave the old controller
        // alive.
        resetState();
        if(IMA_INITIALIZED) {
            videoView.setOnSeekCompleteListener(this);

            // all other configuration happens in this bundle
            Bundle extras = new Bundle();

            videoView.addPlayerCallback(this);

            imaController = new ImaController(host.get(), videoView, adContainer);

            imaController.setAnalyticsData(analyticsMajorRes,analyticsMinorRes);

            imaController.setOnContentCompleteListener(this);
            imaController.setOnAdCompleteListener(this);

            // update content video url
            imaController.setContentVideo(mediaItem.url);

            // setup data to be used if a preroll request is necessary
            extras.putString("ad unit id", PREROLL_CONFIG.ad_unit_id);
            extras.putString("ad size", PREROLL_CONFIG.size);
            extras.putString("channel", mediaItem.ad_channel);
            extras.putString("ad tag url", mediaItem.ad_tag_url);

            AdobeManager.setHeartbeatChannel(mediaItem.ad_channel);

            // determine if we want to preroll this ad or not based on preroll config
            boolean skipPreroll = true;

            // first determine the interval we want to use:
            // first try to find the interval for this particular channel, then fall back
            // to the default interval set in the preroll config object

            int interval = 0;
            // The per-channel interval takes precedence over default_interval. A channel key with
            // no entry falls through to the default.
            if(PREROLL_CONFIG.channel_interval != null && PREROLL_CONFIG.channel_interval.containsKey(mediaItem.ad_channel)) {
                interval = PREROLL_CONFIG.channel_interval.get(mediaItem.ad_channel);
            }
            else {
                interval = PREROLL_CONFIG.default_interval;
            }

            DLog.v("Preroll", "Channel = "+mediaItem.ad_channel + " with interval "+interval);

            // if we have an interval, the grace period has elapsed, and we are on this interval, or every nth interval after that,
            // request an ad. else, no ad request
            if(interval == 0) {
                skipPreroll = true;
            }
            else if(PREROLL_CONFIG.persist_counter && getPlaysSinceAd() < PREROLL_CONFIG.initial_grace_period) {
                // skip if we are using persist counter and we are in grace period
                skipPreroll = true;
            }
            else if(PREROLL_CONFIG.persist_counter && getPlaysSinceAd() == PREROLL_CONFIG.initial_grace_period) {
                // do not skip if we are persisting a counter, and we are at grace period (smaller than that means no, larger than that is covered by next if statement)
                skipPreroll = false;
            }
            else if(getPlaysSinceAd()%(interval) == 0) {
                // make a request if we are on an even multiple with the interval
                skipPreroll = false;
            }

            // Without an ad, content starts directly and onAdComplete() is called by hand. The
            // start-of-content analytics, the report thread and the host callback then run on the
            // same path as after an ad. The early return also means the spinner is not shown.
            if(skipPreroll) {
                // we get directly to show the video
                videoView.setVideoPath(mediaItem.url);
                videoView.play();
                onAdComplete();
                return;
            }
            else {
                DLog.v("Ima|Preroll","Setting Ad Tag Url for media id: " +mediaItem.id);

                imaController.setAdData(extras);
                imaController.play();

            }
        } else {
            // we need the preroll config first, then set up the player for the current media item again
            subscriptions.add(AdService.getPrerollConfigObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Action1<PrerollConfig>() {
                                @Override
                                public void call(PrerollConfig config) {
                                    DLog.v("IMAVideo", "onNext action called for preroll");
                                    initPreroll(config);
                                    initVideoPlayer();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    DLog.v("IMAVideo", "onError action called for preroll");
                                    // preroll failed, init with empty config
                                    initPreroll(new PrerollConfig());
                                    initVideoPlayer();
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    DLog.v("IMAVideo", "onComplete action called for preroll");
                                    // onComplete only acts when no config arrived through onNext
                                    // or onError. This keeps a stream that completes empty from
                                    // leaving playback stalled.
                                    if(PREROLL_CONFIG == null) {
                                        // preroll failed, init with empty config
                                        initPreroll(new PrerollConfig());
                                        initVideoPlayer();
                                    }
                                }
                            }));
        }
        // The spinner is shown only while an ad is requested or the config is being fetched. It is
        // hidden again in onPrepared or onError.
        showSpinner();
    }

    /**
     * Static, so the config and IMA_INITIALIZED apply to every instance from now on. config must
     * not be null, because its fields are read without checks later.
     */
    public static void initPreroll(PrerollConfig config) {
        DLog.v("Preroll", "Setting AD_UNIT_ID to " + config.ad_unit_id + " and SIZE to " + config.size);
        PREROLL_CONFIG = config;
        IMA_INITIALIZED = true;
    }

    /**
     * This syncronized is here to ensure only a single call to it is made.
     * we use it from a couple of places, so sync is necessary
     */
    synchronized void autoPlayNextVideo() {
        if(!didAutoPlay) {
            didAutoPlay = true;
            if(host.get() instanceof VideoPlayerHostInterface)
                ((VideoPlayerHostInterface)host.get()).onNextVideoRequested();
            hideUpNextUI();
        }
    }

    private void replayCurrentVideo() {
        // guard against this being called twice
        if(!didAutoPlay) {
            didAutoPlay = true;
            // Resets the path and seeks to 0, so content replays from the start without an ad.
            videoView.setVideoPath(mediaItem.url);
            videoView.seekTo(0);
            videoView.play();
            hideUpNextUI();
        }
    }

    private void showUpNextUI() {
        // Cancels any running countdown first, so two timers never race to request the next video.
        if(currentTimer != null)
            currentTimer.cancel();

        if(autoplay) {
            // start
            currentTimer = new CountDownTimer(COUNTDOWN_DURATION_MS, INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // update the countdown on the ui thread
                    host.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeRemaining.setText(String.valueOf(millisUntilFinished / 1000));
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // play the next video on the ui thread
                    host.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoPlayNextVideo();
                        }
                    });

                }
            };
            currentTimer.start();

            // Cleared after the new timer starts, so this display can fire autoplay or replay
            // once.
            didAutoPlay = false;

            playingNextLabel.setVisibility(View.VISIBLE);
            timeRemaining.setText(String.valueOf(COUNTDOWN_DURATION_S));
            timeRemaining.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.GONE);
        } else {
            // When autoplay is off, no timer runs, and the replay text is shown instead of the
            // countdown.
            cancelAutoPlay(true);
        }

        upNextContainer.setVisibility(View.VISIBLE);
    }

    private void hideUpNextUI() {
        upNextContainer.setVisibility(View.GONE);
        if(currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }

        didAutoPlay = false;
    }

    private void cancelAutoPlay(boolean displayReplay) {
        if(currentTimer != null) {
            currentTimer.cancel();
        }
        playingNextLabel.setVisibility(View.GONE);
        timeRemaining.setVisibility(View.GONE);
        secondaryText.setVisibility(displayReplay ? View.VISIBLE : View.GONE);
    }

    /**
     * Initialize the data required by the {@link ImaController} in order to set up IMA and a preroll
     * ad.
     */
    private void setupAndPlayCurrentMediaItem() {
        // hide the upnext UI
        hideUpNextUI();

        // report the loyalty action that matches the analytics major res
        String vod_major_res = getResources().getString(com.belravel.nfl.eagles.R.string.analytics_res_major_video_vod);
        String video_live_major_res = getResources().getString(com.belravel.nfl.eagles.R.string.analytics_res_major_live_media_video);
        String live_angle_major_res = getResources().getString(com.belravel.nfl.eagles.R.string.analytics_res_major_video_live_play);
        String replay_major_res = getResources().getString(com.belravel.nfl.eagles.R.string.analytics_res_major_video_replay_play);

        if (analyticsMajorRes!=null) {
            if (analyticsMajorRes.equals(vod_major_res))
                LoyaltyManager.reportAction(host.get(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, mediaItem.title, analyticsMinorRes));
            else if (analyticsMajorRes.equals(video_live_major_res))
                LoyaltyManager.reportAction(host.get(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_MEDIA, mediaItem.title, analyticsMinorRes));
            else if (analyticsMajorRes.equals(live_angle_major_res))
                LoyaltyManager.reportAction(host.get(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_ANGLE, mediaItem.title, analyticsMinorRes));
            else if (analyticsMajorRes.equals(replay_major_res))
                LoyaltyManager.reportAction(host.get(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.WATCH_REPLAY, mediaItem.title, analyticsMinorRes));
        }

        // This url needs to be fetched and followed in order to get the mediaItemUrl
        followRedirects(mediaItem.url);
        Log.d("ima", "currently playing :" + mediaItem.title);
    }

    private void followRedirects(String url) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        new RxAsyncNetworkTask(request).execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onResponse(Response response) {
                if(response.isSuccessful()) {
                    // OkHttp follows redirects, so the final request URL is the resolved media
                    // address. Storing it back into mediaItem.url means replay and the controller
                    // use the resolved URL. A response that is not successful neither plays nor
                    // shows a popup.
                    mediaItem.url = response.request().url().toString();
                    initVideoPlayer();
                }
            }

            @Override
            public void onFailure(IOException exception) {
                // The request can finish after the fragment is detached, so the popup is only
                // shown while a host activity exists.
                if(isAdded() && host.get() != null)
                    Popup.popup(host.get(), "Error", "Something went wrong! Please try again later.");
            }
        });
    }


    /**
     * Starting this thread should always replace other video tracking threads
     * but if we have one, stop it first
     */
    private void startReportThread() {
        if(reportThread!=null)
            stopReportThread();

        // increment plays since
        incrementPlaysSinceAd();

        reportThread = new ProgressReportingThread();
        reportThread.start();
    }

    /**
     * terminate this thread by interrupting it
     */
    private void stopReportThread() {
        if(reportThread!=null) {
            reportThread.interrupt();
            reportThread = null;
        }
    }

    /** VIDEO CLIENT INTERFACE METHODS **/

    @Override
    public void playMedia(MediaItem m) {
        mediaItem = m;
        setupAndPlayCurrentMediaItem();
    }

    @Override
    public void cleanup() {
        resetState();
    }

    /** VIDEO CLIENT INTERFACE METHODS **/
    @Override
    public boolean isAdPlaying() {
        // Returns false when there is no controller. It returns true from the controller's
        // creation until it marks its ad finished.
        return imaController != null && !imaController.adFinishedPlaying;
    }

    /**
     * how to determine the action type from the reported percentage, a multiple of 25
     *
     * @param percent the reported percentage, a multiple of 25
     * @return the matching action type, VOD_BEGIN for any other percentage
     */
    private AnalyticsAction.ActionType getActionTypeFromPercent(int percent) {
        // Only exact multiples 25, 50 and 75 map to progress actions. Anything else, including
        // 100, falls back to VOD_BEGIN. The report thread never asks for 100, because it stops
        // below 100%.
        switch(percent) {
            case 25:
                return AnalyticsAction.ActionType.VOD_25;
            case 50:
                return AnalyticsAction.ActionType.VOD_50;
            case 75:
                return AnalyticsAction.ActionType.VOD_75;
            default:
                return AnalyticsAction.ActionType.VOD_BEGIN;
        }
    }

    /**
     * Since we are persisting this value, we use the {@link #PREROLL_CONFIG} which by the time we
     * call this method should be set.
     *
     * 1. We try to get a counter using our shared preference.
     * 2. If there is none, we this to 0 and return that
     * 3. If it is supposed to be persisted, we return what is in defaults
     * 4. if it is not, we return what is in the local static
     */
    public int getPlaysSinceAd()
    {
        // Requires PREROLL_CONFIG to be set. With persist_counter the count comes from the
        // activity's shared preferences (0 if no value is stored, and 0 if the activity is gone).
        // Otherwise it is the static PLAYS_SINCE_AD, which is shared by every instance in the
        // process.
        return PREROLL_CONFIG.persist_counter?host.get()!=null?host.get().getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE).getInt(PREROLL_VIDEO_PLAYS_VALUE, 0):0:PLAYS_SINCE_AD;
    }

    public void incrementPlaysSinceAd()
    {
        // while incrementing, we also write to this location, just in case there is a change in persist_counter status
        // this way if we ever switch to it, we have the most recent value, and not something older
        PLAYS_SINCE_AD++;

        if(PREROLL_CONFIG.persist_counter) {
            // With persist_counter, getPlaysSinceAd() reads the stored value, not the static that
            // was just incremented, so the stored count grows by one per call.
            int counter = getPlaysSinceAd()+1;

            if(host.get()!=null)
                host.get().getSharedPreferences(PREROLL_CONFIG_PREF_FILE, Context.MODE_PRIVATE)
                        .edit()
                        .putInt(PREROLL_VIDEO_PLAYS_VALUE, counter)
                        .apply();
        }
    }

    //// CALLBACK METHODS ////

    @Override
    public void onPlay() {
        DLog.v("ImaLifecycle", "PlayerCallback.onPlay called for activity");
    }

    @Override
    public void onPrepared() {
        // the spinner should be hidden when the video starts playing, regardless of there being an ad
        DLog.v("ImaLifecycle", "PlayerCallback.onPrepared called for activity");

        // The heartbeat load is only sent once the ad is done, so preparing the ad is not tracked
        // as content.
        if(imaController.adFinishedPlaying) {
            AdobeManager.trackHeartbeatVideoLoad(analyticsMajorRes, mediaItem.title, mediaItem.adobeAnalyticsId, videoView.getDuration(), mediaItem.publisher);
        }

        postHideSpinner();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if(reportThread != null)
            reportThread.onSeekComplete();

        AdobeManager.trackHeartbeatVideoSeekEnd();
    }

    @Override
    public void onCompleted() {
        DLog.v("ImaLifecycle", "PlayerCallback.onCompleted called for activity");
    }

    @Override
    public void onError() {
        DLog.v("ImaLifecycle", "PlayerCallback.onError called for activity");

        postHideSpinner();
    }

    //// CONTENT CALLBACK METHODS ////

    @Override
    public void onContentComplete() {
        DLog.v("ImaLifecycle", "onContentComplete() called for activity, finish()ing");
        DLog.v("VIDEO_TRACKING", "REPORT END");

        AdobeManager.trackHeartbeatVideoComplete();

        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_100);

        startTime = new Date().getTime();

        // The up-next UI appears only when the host returns true from onMediaCompleted().
        if(host.get() instanceof VideoPlayerHostInterface)
            if(((VideoPlayerHostInterface)host.get()).onMediaCompleted())
                showUpNextUI();
    }

    protected void registerAnalyticsAction(AnalyticsAction.ActionType action)
    {
        if(AnalyticsManager.hasCurrentSession())
        {
            AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(action, analyticsMajorRes, mediaItem.getId(), null, null));
        }
    }

    @Override
    public void onAdComplete() {
        DLog.v("VIDEO_TRACKING", "REPORT START");

        AdobeManager.trackHeartbeatVideoPlay();

        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BEGIN);

        if(Config.CHROMECAST_ENABLED) {
            TextView tv = new TextView(host.get());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tv.setLayoutParams(params);
            tv.setBackgroundColor(getResources().getColor(android.R.color.black));
            tv.setTextColor(getResources().getColor(android.R.color.white));
            tv.setTextSize(20);
            tv.setText("TAP TO CAST");

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), LocalPlayerActivity.class);
                    intent.putExtra("chromecast plyaer activity media item extra", mediaItem);
                    intent.putExtra("Video player activity extra analytics major res", analyticsMajorRes);
                    intent.putExtra("Video player activity extra analytics minor res", analyticsMinorRes);
                    startActivity(intent);
                }
            });
            adContainer.addView(tv);
        }
        // Every content start, with or without an ad, counts one play toward the preroll interval
        // here.
        startReportThread();

        startTime = new Date().getTime();

        if(host.get() instanceof VideoPlayerHostInterface)
            ((VideoPlayerHostInterface)host.get()).onAdCompleted();
    }

    /**
     * Show the spinner
     */
    protected void showSpinner() {
        if(spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.VISIBLE);
            spinner.startAnimation();
        }
    }

    /**
     * Hide the spinner
     */
    protected void hideSpinner() {
        if(spinnerFrame != null && spinner != null) {
            spinnerFrame.setVisibility(View.GONE);
            spinner.stopAnimation();
        }
    }

    /**
     * Thread that periodically checks the playback progress and reports the passed
     * percentages to analytics and the Adobe heartbeat.
     */
    public class ProgressReportingThread extends Thread {

        static final long updatePeriodMillis = 500l;

        private double current_percent;
        private int next_report_percent = 25;
        private int progress_report_increment = 25;

        private HashMap<Integer, Boolean> reportMap;

        private boolean report = true;

        public void onSeekComplete() {
            // while seeking, don't report

            report = false;

            // we need to fast forward the next report percent until it is after the current percent
            // WE ASSUME PROGRESS_REPORT_INCREMENT IS CONSTANT, WHICH IT IS, UNLESS YOU'RE MESSING
            int playerPositionMillis = videoView.getCurrentPosition();
            int playerRuntimeMillis = videoView.getDuration();

            // default the next report percent to 25
            next_report_percent = progress_report_increment;

            // get current playback percent
            current_percent = (double) playerPositionMillis / (double) playerRuntimeMillis * 100d;

            // while the current percent is > next report percent and < 100 percent, increase next report percent
            while(current_percent > next_report_percent && current_percent < 100d)
                next_report_percent += progress_report_increment;

            // turn reporting back on
            report = true;

            AdobeManager.updateHeartbeatPlaybackTime(videoView.getCurrentPosition());
        }

        @Override
        public void run() {

            /*while we are still running, we didn't complete (including multiple replays),
            and haven't hit 100%, run (every update period ms to reduce volume of messages to the
            analytics engine but still getting all measurement points.*/
            DLog.v("VIDEO_TRACKING", "ProgressReportingThread started");

            // the map for which item we need to report on
            reportMap = new HashMap<>();

            // run while we have a video player

            while(videoView!=null) {
                try {
                    // Polls every 500 ms. An interrupt from stopReportThread ends the loop here.
                    // An interrupt that arrives between sleeps makes the next sleep throw at once.
                    sleep(updatePeriodMillis);
                    // interrupted in sleep, terminate
                } catch(InterruptedException e) {
                    break;
                }

                // the video view may have been released while sleeping
                if(videoView==null)
                    break;

                boolean isPlaying = false;
                try {
                    int playerPositionMillis = videoView.getCurrentPosition();
                    int playerRuntimeMillis = videoView.getDuration();

                    // get current playback percent
                    current_percent = (double) playerPositionMillis / (double) playerRuntimeMillis * 100d;

                    isPlaying = videoView.isPlaying();
                } catch(Exception e) {
                    DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread");
                    e.printStackTrace();
                }

                DLog.v("VIDEO_TRACKING", "Reporting thread setData: Is playing: " + isPlaying + " current progress: " + current_percent + " next setData: " + next_report_percent);

                // A strict greater-than means that exactly 25.0% does not report until playback
                // passes it. Reporting also stops at 100%.
                if(isPlaying && report && current_percent > next_report_percent && current_percent < 100d) {
                    // reportMap keeps each percentage to one action, even after a seek back resets
                    // next_report_percent. The boundary still advances below.
                    if(!reportMap.containsKey(next_report_percent)) {
                        // we have crossed the bohndary, report!
                        DLog.v("VIDEO_TRACKING", "REPORT " + next_report_percent);
                        registerAnalyticsAction(getActionTypeFromPercent(next_report_percent));

                        reportMap.put(next_report_percent, true);
                    }
                    next_report_percent += progress_report_increment;

                    // Reset after every crossing, even one that was already reported.
                    startTime = new Date().getTime();
                }


                // update the heartbeat with the current playback position
                AdobeManager.updateHeartbeatPlaybackTime(videoView.getCurrentPosition());
            }
        }

    }

    /**
     * Run a runnable to hide the spinner on the UI thread, so listeners can call from background
     * threads.
     */
    protected void postHideSpinner() {
        // The host is only dereferenced while the fragment is added.
        if(!isAdded()) {
            return;
        }
        host.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
            }
        });
    }

    /**
     * Run a runnable to show the spinner on the UI thread, so listeners can call from background
     * threads.
     */
    protected void postShowSpinner() {
        if(!isAdded()) {
            return;
        }
        host.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSpinner();
            }
        });
    }
}
