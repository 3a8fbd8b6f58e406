/*
 * Keeps a single playback's state in singleton fields, set up by a call chain: init, then the
 * callback, view and container setters, then initImaController, then loadPrerollConfigAndPlay.
 * init first tears down any earlier playback, so starting a new card stops the old one. The
 * preroll config is fetched on an IO thread, and play then chooses between the IMA controller (ad,
 * then content) and the bare video view. Completion, error and explicit stops all go through one
 * teardown that clears the item, views, controller and subscription.
 */
package com.belravel.nba.mobile.home.recycler.inlinevideoplayer

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.belravel.common.android.ads.AdService
import com.belravel.common.android.ads.PrerollConfig
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.video.ima.ImaController
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nba.mobile.video.ima.VideoPlayerInterface
import com.belravel.nfl.eagles.R

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The one inline video player of the card lists: plays an item in a card's video view, after a
 * preroll when the preroll config gives the item's channel an interval. An item counts as playing
 * from [init] until it is stopped, paused or not.
 */
object ImaInlineVideoPlayer {
    /**
     * Non-null exactly while a playback is set up. isPlaying and the early return in teardown both
     * depend on it.
     */
    private var item: MediaItem? = null
    /**
     * Used to find the Activity that ImaController needs.
     */
    private var context: Context? = null
    private var videoView: ImaVideoView? = null
    private var container: ViewGroup? = null
    private var controller: ImaController? = null
    /**
     * The pending preroll-config request, unsubscribed on teardown.
     */
    private var configSubscription: Subscription? = null
    /**
     * These card callbacks are not reset by teardown, so they stay in place until the next card's
     * setters replace them.
     */
    private var showSpinner: () -> Unit = {}
    private var hideSpinner: () -> Unit = {}
    private var showToggle: () -> Unit = {}
    private var hideToggle: () -> Unit = {}
    private var onPause: () -> Unit = {}

    fun isPlaying(): Boolean = item != null

    /**
     * An empty string when nothing plays, so callers can compare ids without a null check.
     */
    fun getPlayingMediaItemId(): String = item?.id ?: ""

    fun init(mediaItem: MediaItem, context: Context): ImaInlineVideoPlayer {
        // Passes false, so replacing a playback does not run the previous card's pause callback.
        stopVideoPlayBackAndReleaseResources(false)
        item = mediaItem
        this.context = context
        return this
    }

    fun setShowSpinnerBehavior(action: () -> Unit): ImaInlineVideoPlayer { showSpinner = action; return this }

    fun setHideSpinnerBehavior(action: () -> Unit): ImaInlineVideoPlayer { hideSpinner = action; return this }

    fun setShowFullScreenToggleBehavior(action: () -> Unit): ImaInlineVideoPlayer { showToggle = action; return this }

    fun setHideFullScreenToggleBehavior(action: () -> Unit): ImaInlineVideoPlayer { hideToggle = action; return this }

    fun setOnPauseBehavior(action: () -> Unit): ImaInlineVideoPlayer { onPause = action; return this }

    fun setVideoView(view: ImaVideoView): ImaInlineVideoPlayer { videoView = view; return this }

    fun setVideoViewContainer(viewGroup: ViewGroup): ImaInlineVideoPlayer { container = viewGroup; return this }

    /** The controller plays any preroll in the card's container, then the content in the view. */
    fun initImaController(): ImaInlineVideoPlayer {
        // Without a view or an item, controller stays null, and play later returns early.
        val view = videoView ?: return this
        val mediaItem = item ?: return this
        // The Activity comes from unwrapping the context given to init, or the view's context if
        // that is null.
        val imaController = ImaController(activityOf(context ?: view.context), view, container)
        imaController.setContentVideo(mediaItem.url)
        imaController.setAnalyticsData(view.context.getString(R.string.analytics_res_major_inline_video), mediaItem.id)
        controller = imaController
        view.addPlayerCallback(object : VideoPlayerInterface.PlayerCallback {
            override fun onPlay() {}
            // Preparation hides the spinner and shows again the full-screen toggle that
            // loadPrerollConfigAndPlay hid.
            override fun onPrepared() { hideSpinner(); showToggle() }
            // Completion and errors both tear down without running the pause callback.
            override fun onCompleted() = stopVideoPlayBackAndReleaseResources(false)
            override fun onError() = stopVideoPlayBackAndReleaseResources(false)
        })
        // A tap on the video pauses it, the next one resumes it.
        view.setOnClickListener {
            // Only a user pause runs the pause callback; a resume does not.
            if (view.isPlaying) {
                imaController.pause()
                onPause()
            } else {
                imaController.resume()
            }
        }
        return this
    }

    fun loadPrerollConfigAndPlay() {
        // The toggle stays hidden and the spinner shows until onPrepared.
        hideToggle()
        showSpinner()
        // The answer is handled on the main thread. If the request fails, a default PrerollConfig
        // is used, so play is still called.
        configSubscription = AdService.getPrerollConfigObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ play(it) }, { play(PrerollConfig()) })
    }

    private fun play(config: PrerollConfig) {
        // Returns silently if teardown ran while the config was loading, because item and
        // controller are null by then.
        val mediaItem = item ?: return
        val imaController = controller ?: return
        // The channel's own interval takes precedence, and the default applies when the map is
        // null or has no entry for the channel. For example, a map of {x: 0} with a default of 3
        // gives 0 for channel x and 3 for every other channel.
        val interval = config.channel_interval?.get(mediaItem.ad_channel) ?: config.default_interval
        DLog.v("INLINE_VIDEO", "Channel ${mediaItem.ad_channel} with preroll interval $interval")
        // An interval above zero plays through the controller with this ad data. Zero or less
        // plays the content straight in the view and skips the preroll.
        if (interval > 0) {
            val adData = Bundle()
            adData.putString("ad unit id", config.ad_unit_id)
            adData.putString("ad size", config.size)
            adData.putString("channel", mediaItem.ad_channel)
            adData.putString("ad tag url", mediaItem.ad_tag_url)
            imaController.setAdData(adData)
            imaController.play()
        } else {
            videoView?.setVideoPath(mediaItem.url)
            videoView?.play()
        }
    }

    /** Stops and drops the video view; the card's inline area closes. */
    fun stopVideoPlayBackAndReleaseResources(invokePauseBehavior: Boolean) {
        // With nothing set up this returns at once, so repeated stops and the call in init do
        // nothing.
        if (item == null) return
        // The config request is dropped first, then the controller and the view's callbacks,
        // before the view is stopped and taken out of the card's container.
        configSubscription?.unsubscribe()
        controller?.tearDown()
        videoView?.removeAllPlayerCallbacks()
        videoView?.stopPlayback()
        container?.removeView(videoView)
        container?.visibility = View.GONE
        hideSpinner()
        // Only callers that pass true run the card's pause callback. The completion, error and
        // init paths pass false.
        if (invokePauseBehavior) onPause()
        item = null
        context = null
        videoView = null
        container = null
        controller = null
        configSubscription = null
    }

    /**
     * Unwraps the ContextWrapper chain down to an Activity. A chain that holds no Activity ends in
     * a ClassCastException.
     */
    private fun activityOf(context: Context): Activity {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }
}
