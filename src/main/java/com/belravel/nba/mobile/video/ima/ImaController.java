/*
 * Runs one preroll-then-content sequence. play() asks the IMA SDK for ads. The loader answers
 * through onAdsManagerLoaded, and the LOADED event that follows starts the ad.
 * CONTENT_RESUME_REQUESTED or any ad error leads to playContent, which loads contentUrl into the
 * video view. adFinishedPlaying, adsManager and tornDown together decide whether pause and resume
 * reach the ad or the content, and whether late SDK callbacks still act. setAdData must run before
 * play(), because the tag is built there; contentUrl is read only when content starts.
 */
package com.belravel.nba.mobile.video.ima;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays the preroll through the IMA SDK in the ad container, then the content in the video view.
 * When the fragment skips the preroll it starts the content itself; the controller still follows
 * the view, so the first play marks the ad finished and the end of the video reports content complete.
 */
public class ImaController implements VideoPlayerInterface.PlayerCallback, AdsLoader.AdsLoadedListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    private static final String TAG = ImaController.class.getSimpleName();
    private static final String AD_SERVER = "https://pubads.g.doubleclick.net/gampad/ads";

    /**
     * Once true, playContent does nothing, and pause and resume act on the video view instead of
     * the ads manager.
     */
    public boolean adFinishedPlaying = false;
    /**
     * True from an ad CLICKED event until the next resume().
     */
    public boolean adClickedAndNotResumed = false;

    private final Activity activity;
    private final ImaVideoView videoView;
    private final ViewGroup adContainer;
    private String contentUrl;
    /**
     * Starts empty, so every lookup in getAdTagUrl returns null until setAdData runs.
     */
    private Bundle adData = new Bundle();
    private String analyticsMajor;
    private String analyticsMinor;
    private ImaVideoPlayer.OnContentCompleteListener onContentCompleteListener;
    private ImaVideoPlayer.OnAdCompleteListener onAdCompleteListener;
    /**
     * Non-null from onAdsManagerLoaded until destroyAdsManager; while set and the ad has not
     * finished, pause and resume go to it.
     */
    private AdsManager adsManager;
    /**
     * True only when pause() stopped content that was playing, so resume() restarts only what it
     * paused itself.
     */
    private boolean contentPaused;
    /**
     * Set by tearDown; it makes a late onAdsManagerLoaded and any later playContent return at
     * once.
     */
    private boolean tornDown;

    public ImaController(Activity activity, ImaVideoView videoView, ViewGroup adContainer) {
        this.activity = activity;
        this.videoView = videoView;
        this.adContainer = adContainer;
        // The view keeps this controller as a callback, which is how onPlay and onCompleted arrive
        // here.
        videoView.addPlayerCallback(this);
    }

    public void setAnalyticsData(String major, String minor) {
        analyticsMajor = major;
        analyticsMinor = minor;
    }

    public void setOnContentCompleteListener(ImaVideoPlayer.OnContentCompleteListener listener) {
        onContentCompleteListener = listener;
    }

    public void setOnAdCompleteListener(ImaVideoPlayer.OnAdCompleteListener listener) {
        onAdCompleteListener = listener;
    }

    /** The resolved content URL, played once the preroll is over. */
    public void setContentVideo(String url) {
        contentUrl = url;
    }

    /** Keys "ad unit id", "ad size", "channel" and "ad tag url". */
    public void setAdData(Bundle data) {
        adData = data;
    }

    /** Requests the preroll; the content follows when it ends or when there is none. */
    public void play() {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = factory.createAdDisplayContainer();
        container.setAdContainer(adContainer);
        AdsLoader loader = factory.createAdsLoader(activity);
        loader.addAdErrorListener(this);
        loader.addAdsLoadedListener(this);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(getAdTagUrl());
        request.setAdDisplayContainer(container);
        // The loader answers asynchronously, through onAdsManagerLoaded on success or onAdError on
        // failure, so play() returns before any ad or content starts.
        loader.requestAds(request);
    }

    /** The item's own tag, else one built from the configured ad unit, size and the item's channel. */
    String getAdTagUrl() {
        String tag = adData.getString("ad tag url");
        // A non-empty per-item tag wins; a null or empty one falls through to the built URL.
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        // Example: unit u, size s and channel c give
        // ?iu=u&sz=s&cust_params=channel%3Dc&env=vp&output=vast&correlator= followed by the
        // current milliseconds, with the builder encoding each value.
        return Uri.parse(AD_SERVER).buildUpon()
                .appendQueryParameter("iu", adData.getString("ad unit id"))
                .appendQueryParameter("sz", adData.getString("ad size"))
                .appendQueryParameter("cust_params", "channel=" + adData.getString("channel"))
                .appendQueryParameter("env", "vp")
                .appendQueryParameter("output", "vast")
                .appendQueryParameter("correlator", String.valueOf(System.currentTimeMillis()))
                .build().toString();
    }

    public void pause() {
        // Until the ad ends, the ads manager owns playback; after that, only content that is
        // actually playing is paused and remembered.
        if (adsManager != null && !adFinishedPlaying) {
            adsManager.pause();
        } else if (videoView.isPlaying()) {
            contentPaused = true;
            videoView.pause();
        }
    }

    public void resume() {
        // Any resume, of the ad or of the content, ends the clicked state.
        adClickedAndNotResumed = false;
        if (adsManager != null && !adFinishedPlaying) {
            adsManager.resume();
        } else if (contentPaused) {
            contentPaused = false;
            videoView.start();
        }
    }

    public void tearDown() {
        // The flag is set first so that an SDK callback arriving now or later finds it; with the
        // listeners nulled, no completion reaches the host afterwards.
        tornDown = true;
        destroyAdsManager();
        onContentCompleteListener = null;
        onAdCompleteListener = null;
    }

    public void registerAnalyticsAction(AnalyticsAction.ActionType type) {
        if (AnalyticsManager.hasCurrentSession()) {
            AnalyticsManager.registerAction(AnalyticsManager.currentSession.getEvent(type, analyticsMajor, analyticsMinor, null, null));
        }
    }

    private void playContent() {
        // Keeps content from starting twice, for example when an error follows
        // CONTENT_RESUME_REQUESTED, or when content is already playing.
        if (tornDown || adFinishedPlaying) {
            return;
        }
        videoView.setVideoPath(contentUrl);
        // onPlay marks the ad finished before the listener hears of it
        videoView.play();
        if (onAdCompleteListener != null) {
            onAdCompleteListener.onAdComplete();
        }
    }

    private void destroyAdsManager() {
        if (adsManager != null) {
            adsManager.destroy();
            // With the field null, pause and resume take the content branch.
            adsManager = null;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        if (tornDown) {
            return;
        }
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        // Only these four event types act; every other type is ignored.
        switch (event.getType()) {
            case LOADED:
                adsManager.start();
                break;
            case CLICKED:
                adClickedAndNotResumed = true;
                break;
            case CONTENT_RESUME_REQUESTED:
                // The SDK asks for content once the preroll is done; the guard in playContent
                // makes a repeated request harmless.
                playContent();
                break;
            case ALL_ADS_COMPLETED:
                destroyAdsManager();
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.w(TAG, "Preroll failed: " + event.getError().getMessage());
        // A failed request or ad still ends in content: the manager is dropped, so pause and
        // resume target the video view, and then content starts.
        destroyAdsManager();
        playContent();
    }

    // The ad plays in the ad container, so anything the view plays is content.
    @Override
    public void onPlay() {
        adFinishedPlaying = true;
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompleted() {
        // Reports each end of playback in the view; after tearDown the listener is null and
        // nothing is reported.
        if (onContentCompleteListener != null) {
            onContentCompleteListener.onContentComplete();
        }
    }

    @Override
    public void onError() {
    }
}
