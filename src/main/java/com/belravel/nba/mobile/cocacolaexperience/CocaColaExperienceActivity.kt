/*
 * Runs a full-screen ad experience built from intent extras: background and overlay images, a GIF
 * that tilts with the device, and optional looping audio. Audio starts only once both the GIF has
 * loaded and the player is prepared, whichever comes second. The reported roll sets the GIF's
 * rotation while it stays inside ±12 degrees. Beyond that, each reading pushes the GIF down 350
 * pixels per step, until one last animation sends it off screen, fades the overlay and stops the
 * audio. An analytics ad view session is open whenever the activity is in the foreground, and its
 * key is kept in adKey.
 */
package com.belravel.nba.mobile.cocacolaexperience

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.squareup.picasso.Picasso
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.eagles.R

class CocaColaExperienceActivity : YinzMenuActivity(), Orientation.Listener {

    private lateinit var gifView: ImageView
    private lateinit var BGImageView: ImageView
    private lateinit var overlayImage: ImageView
    private lateinit var closeButton: ImageView

    private lateinit var audioPlayer: MediaPlayer

    /**
     * Nullable because getStringExtra may return null; taps on the background ignore a null or
     * blank value.
     */
    private var clickthroughURL: String? = ""
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Total downward shift of the GIF in pixels so far. It grows by 350 with each flow-out step
     * and is compared against screenHeight / 2.5.
     */
    private var flowPixel: Float = 0F
    /**
     * True while a flow-out step is running, so that roll readings arriving during the step do not
     * start overlapping animations.
     */
    private var isAnimationStarted = false
    private var animationCount = 1
    /**
     * isGifReady and isAudioPrepared form a two-sided handshake: each completion callback checks
     * the other flag, and only the second one to finish starts playback.
     */
    private var isGifReady = false
    private var isAudioPrepared = false

    private var gifLoadUrl = ""
    private var BGImageLoadUrl = ""
    private var audioLoadUrl = ""
    private var overlayImageLoadUrl = ""

    private var majorResource = "ADCELEROMETER"
    private var minorResource = ""
    private var adId = ""
    private var teamAnalyticsId = ""

    /**
     * An empty value means no ad view session is open; onResume relies on this to reopen one.
     */
    private var adKey = ""

    private var titleString = ""

    private lateinit var mOrientation : Orientation

    companion object {
        const val TAG = "Coca-Cola Experience"
        /**
         * Property animated by ObjectAnimator. Moving along it shifts the GIF vertically from its
         * laid-out position.
         */
        private var ANIMATION_AXIS = "translationY"
        const val CLICKTHROUGH_URL = "ClickthroughURL"
        const val BG_IMAGE_URL = "BackgroundImageURL"
        const val OVERLAY_IMAGE_URL = "OverlayImageURL"
        const val GIF_URL = "gifURL"
        const val AUDIO_URL = "audioURL"
        const val MAJOR_RESOURCE = "majorResource"
        const val MINOR_RESOURCE = "minorResource"
        const val AD_ID = "adId"
        const val ANALYTICS_TEAM_ID = "analyticsTeamId"
        const val TITLE = "title"
    }

    /**
     * Set to the activity itself in onCreate, so the Glide callback can pass the activity, not the
     * RequestListener object, to startListening.
     */
    private lateinit var listener: Orientation.Listener

    /**
     * The window feature and flags are set before super.onCreate and setContentView, because
     * requestWindowFeature must be called before any content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        supportActionBar?.hide()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coca_cola_experience)

        mOrientation = Orientation(this)

        gifView = findViewById(R.id.coca_cola_experience_gif_player)
        BGImageView = findViewById(R.id.coca_cola_experience_bg)
        closeButton = findViewById(R.id.coca_cola_experience_close_button)
        overlayImage = findViewById(R.id.coca_cola_experience_overlay_image)

        listener = this

        // When an extra is absent, the field keeps its default: empty, or "ADCELEROMETER" for
        // majorResource.
        if (intent.hasExtra(CLICKTHROUGH_URL))
            clickthroughURL = intent.getStringExtra(CLICKTHROUGH_URL)
        if (intent.hasExtra(BG_IMAGE_URL))
            BGImageLoadUrl = intent.getStringExtra(BG_IMAGE_URL).toString()
        if (intent.hasExtra(OVERLAY_IMAGE_URL))
            overlayImageLoadUrl = intent.getStringExtra(OVERLAY_IMAGE_URL).toString()
        if (intent.hasExtra(GIF_URL))
            gifLoadUrl = intent.getStringExtra(GIF_URL).toString()
        if (intent.hasExtra(AUDIO_URL))
            audioLoadUrl = intent.getStringExtra(AUDIO_URL).toString()
        if (intent.hasExtra(MAJOR_RESOURCE))
            majorResource = intent.getStringExtra(MAJOR_RESOURCE).toString()
        if (intent.hasExtra(MINOR_RESOURCE))
            minorResource = intent.getStringExtra(MINOR_RESOURCE).toString()
        if (intent.hasExtra(AD_ID) && intent.getStringExtra(AD_ID) != null)
            adId = intent.getStringExtra(AD_ID).toString()
        if (intent.hasExtra(ANALYTICS_TEAM_ID) && intent.getStringExtra(ANALYTICS_TEAM_ID) != null)
            teamAnalyticsId = intent.getStringExtra(ANALYTICS_TEAM_ID).toString()
        if (intent.hasExtra(TITLE))
            titleString = intent.getStringExtra(TITLE).toString()

        // Opens the ad view session for the first foreground period; onPause closes it using this
        // key.
        adKey = AnalyticsManager.startFullPageAdView(majorResource, minorResource, adId, teamAnalyticsId)

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels

        // The GIF view is 2.5 screen widths wide, shifted left by width / 1.5. For a width of 1080
        // it is 2700 wide and spans from -720 to 1980, so it overhangs the left edge by 720 and
        // the right edge by 900. The bottom margin of -50 dp extends it below the screen.
        val layoutParams = FrameLayout.LayoutParams((screenWidth * 2.5).toInt(), FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins((screenWidth / -1.5).toInt(), 0, 0, UiUtils.dpToPixels(-50))
        gifView.layoutParams = layoutParams


        // The overlay and background are loaded only when their URLs are non-blank; otherwise the
        // views show whatever the layout gives them.
        if (overlayImageLoadUrl.isNotBlank()) {
            Picasso.get().load(overlayImageLoadUrl).into(overlayImage)
        }

        if (BGImageLoadUrl.isNotBlank()) {
            Picasso.get().load(BGImageLoadUrl).into(BGImageView)
        }

        // The spinner is hidden in onResourceReady once the GIF is available.
        postShowSpinner()
        // DiskCacheStrategy.NONE keeps the GIF out of Glide's disk cache, so it is fetched again
        // each time the activity is created.
        Glide.with(this)
                .load(gifLoadUrl)
                .listener(object : RequestListener<Drawable> {
                    // Tilt handling and audio start only once the GIF is ready. audioPlayer is
                    // assigned after this request is made, so it is checked for initialization
                    // first; audio still preparing is started by its prepared listener instead.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        isGifReady = true
                        mOrientation.startListening(listener)
                        if (::audioPlayer.isInitialized && isAudioPrepared)
                            audioPlayer.start()
                        BGImageView.show()
                        postHideSpinner()
                        // Returning false lets Glide go on to set the drawable into gifView.
                        return false
                    }
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(gifView)


        // With no audio URL, audioPlayer is never assigned. That is why every later use first
        // checks isInitialized.
        if (audioLoadUrl.isNotBlank()) {
            try {
                audioPlayer = MediaPlayer()
                audioPlayer.setDataSource(audioLoadUrl)
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                audioPlayer.setOnPreparedListener {
                    isAudioPrepared = true
                    if (isGifReady)
                        it.start()
                }
                // prepareAsync returns at once; the prepared listener above runs later, and it may
                // fire before or after the GIF becomes ready.
                audioPlayer.prepareAsync()
                audioPlayer.setOnCompletionListener({ it.reset() })
                audioPlayer.isLooping = true
            } catch (e: Exception) {
                DLog.e(TAG, "Error playing coca-cola audio")
                e.printStackTrace()
            }
        }

        // Stops audio before finishing; the player itself is released in onDestroy.
        closeButton.setOnClickListener {
            if (::audioPlayer.isInitialized) {
                if (audioPlayer.isPlaying)
                    audioPlayer.stop()
            }
            finish()
        }

        BGImageView.setOnClickListener { if (!clickthroughURL.isNullOrBlank()) YCUrlResolver.get().resolveUrl(clickthroughURL, this) }

    }



    override fun onStart() {
        super.onStart()
        // Orientation updates stopped by onStop start again, unless the GIF has flown out.
        if (isGifReady && flowPixel < screenHeight / 2.5)
            mOrientation.startListening(listener)
    }

    override fun onResume() {
        super.onResume()
        // An ad view ended by onPause opens again on return.
        if (adKey.isEmpty())
            adKey = AnalyticsManager.startFullPageAdView(majorResource, minorResource, adId, teamAnalyticsId)
    }

    override fun onPause() {
        super.onPause()
        // Closes the ad view session opened by startFullPageAdView in onCreate or onResume, keyed by adKey.
        AnalyticsManager.endFullPageAdView(adKey)
        adKey = ""
    }

    /**
     * Pairs with onStart, so no roll updates arrive while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        mOrientation.stopListening()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::audioPlayer.isInitialized)
            audioPlayer.release()
    }

    /**
     * View.rotation is in degrees. A roll strictly between -12 and 12, such as 8, is applied
     * directly. A roll of 15 instead starts a flow-out step, and the GIF keeps its last in-range
     * rotation.
     */
    override fun onOrientationChanged(roll: Float) {
        if (roll > -12  && roll < 12)
            gifView.rotation = roll
        else if (!isAnimationStarted)
            startFlowOutAnimation()
    }

    public fun startFlowOutAnimation() {

        // The shift grows before the threshold check. For a screenHeight of 1920, the threshold is
        // 768: the first step moves to 350, the second to 700, and the third reaches 1050, which
        // takes the fly-off branch.
        flowPixel += 350F
        isAnimationStarted = true
        if (flowPixel < screenHeight / 2.5) {
            // With one value, ofFloat animates from the current translation to flowPixel, so each
            // step moves 350 pixels further down over one second.
            val flowOutAnimation: ObjectAnimator = ObjectAnimator.ofFloat(gifView, ANIMATION_AXIS, flowPixel).apply {
                duration = 1000
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing the flag lets the next out-of-range roll start the next step.
                        isAnimationStarted = false
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}

                })
            }
            flowOutAnimation.start()
        }
        else {
            // The final branch never clears isAnimationStarted, and orientation listening stops
            // when it starts, so it runs at most once.
            val flowOutAnimation: ObjectAnimator = ObjectAnimator.ofFloat(gifView, ANIMATION_AXIS, screenHeight + 500F).apply {
                duration = 1500
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // After onDestroy the player is already released.
                        if (::audioPlayer.isInitialized && !isDestroyed)
                            audioPlayer.stop()
                        // Hides the view once it is off screen.
                        gifView.hide()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        fadeOverlayImage()
                        mOrientation.stopListening()
                    }

                })
            }
            flowOutAnimation.start()
        }
    }

    /**
     * Fades the overlay to transparent over 300 ms, then sets it to GONE so it no longer takes
     * part in layout or drawing.
     */
    public fun fadeOverlayImage() {
        overlayImage.animate().alpha(0F).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                overlayImage.visibility = View.GONE
            }
        })
    }

    /**
     * Does the same as the close button: it stops any playing audio, then finishes.
     */
    override fun onBackPressed() {
        if (::audioPlayer.isInitialized)
            if (audioPlayer.isPlaying)
                audioPlayer.stop()
        finish()
    }

    override fun updateAd() {

    }

    /**
     * A blank title hides the title bar entirely; otherwise the title comes from the TITLE extra.
     */
    override fun populateTitlebar() {
        if (titleString.isNullOrBlank())
            titlebar.hide()
        else
            setTitle(titleString)
    }

    /**
     * Returns the same major resource string that is passed to the ad view analytics calls.
     */
    override fun getAnalyticsMajorString(): String {
        return majorResource
    }

    override fun hideorshowBottomNav(): Boolean {
        return false
    }
}
