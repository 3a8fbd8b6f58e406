/*
 * Binds a media card (title, images, labels, read overlay, save, share and like views) from the
 * media item in a ShadowCard, and wires its clicks to inline audio or video playback or to the
 * generic media screen. bind() fills every view the layout happens to contain, since each view
 * lookup may return null, and then stores click listeners that capture the item. Inline playback
 * shares process-wide state: the ImaInlineVideoPlayer and InlineAudioPlayer singletons, the
 * provider's audio manager and the NBAMobileApplication.inlineVideosViewed page-view map.
 * onDetachedFromWindow() undoes that state for this holder's item. The two lateinit playback
 * callbacks must be assigned by the owner before any inline path runs.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.application.NBAMobileApplication
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.cards.ui.RoundedCardImageView
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.IsItemReadTask
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.PresetItemViewResolver
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer
import com.belravel.nba.mobile.media.MediaActivity
import com.belravel.nba.mobile.media.MediaIconFactory
import com.belravel.nba.mobile.media.cache.SavedMediaCache
import com.belravel.nba.mobile.ui.YCShareButtonView
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nfl.eagles.R


@Suppress("UNCHECKED_CAST")
open class BaseMediaViewHolder(itemView: View, val provider: MiscDataProvider?) : BaseViewHolder(itemView)  {
    protected val mediaTitle: TextView? = itemView.findViewById(R.id.card_media_title)
    protected val mediaImage = itemView.findViewById<ImageView>(R.id.card_media_image)
    protected val mediaAuthor = itemView.findViewById<TextView>(R.id.card_media_author)
    protected val mediaDuration = itemView.findViewById<TextView>(R.id.card_media_duration)
    protected val mediaOverlayIcon = itemView.findViewById<ImageView>(R.id.card_media_overlay_icon)
    protected val mediaSponsorImage = itemView.findViewById<ImageView>(R.id.card_media_sponsor_logo)
    protected val mediaFullScreenVideoToggle = itemView.findViewById<ImageView>(R.id.card_media_full_screen_toggle)
    protected val mediaLabel = itemView.findViewById<TextView>(R.id.card_media_label)
    protected val mediaTitleContainer = itemView.findViewById<ViewGroup>(R.id.card_media_title_container)
    protected val shareButton: YCShareButtonView? = itemView.findViewById(R.id.card_media_share_button)
    protected val mediaDate = itemView.findViewById<TextView>(R.id.card_media_date)
    protected val mediaReadOverlay = itemView.findViewById<View>(R.id.card_media_read_overlay)
    /**
     * Host for inline players; each play clears it and refills it with the player view, then
     * spinnerContainer (and for video the full-screen toggle), so the spinner draws over the
     * player.
     */
    val inlineMediaViewContainer = itemView.findViewById<ViewGroup>(R.id.card_media_inline_video_player_container)
    val progressSpinner = itemView.findViewById<ProgressSpinner>(R.id.video_spinner)
    val spinnerContainer = itemView.findViewById<ViewGroup>(R.id.video_spinner_frame)
    protected val roundedCardImageView: RoundedCardImageView? = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_media_rounded_image_container)
    protected val mediaLiveIndicator = itemView.findViewById<ImageView>(R.id.card_media_live_indicator)
    private val mediaDescription : TextView? = itemView.findViewById(R.id.card_media_desc)

    protected val mediaSaveForLater = itemView.findViewById<ImageView>(R.id.card_media_save_for_later)

    /**
     * Invoked just before inline audio or video starts or resumes; it must be assigned before bind
     * resumes audio or a click starts playback, because reading an unset lateinit throws.
     */
    lateinit var inlineMediaPlaybackPreAction: () -> Unit
    /**
     * Passed to the audio and video players as their pause callback; the same assignment rule
     * applies as for the pre-action.
     */
    lateinit var inlineMediaPlaybackPauseAction: () -> Unit

    /**
     * Id of the last bound item; it stays empty until bind runs, and an empty id makes the resume
     * and detach checks skip all playback handling. It is also the key in the shared inline
     * page-view map.
     */
    var mMediaItemId: String = ""

    protected val mediaLikeButton = itemView.findViewById<ImageView>(R.id.card_media_like_button)
    protected val mediaLikesCount = itemView.findViewById<TextView>(R.id.card_media_likes_count)

    /**
     * Applies card.style flags to each view, restores a playing inline audio controller, and
     * builds the click, inline-play, save and full-screen listeners around the captured mediaItem.
     */
    override fun bind(card: ShadowCard) {
        // Without a media item the holder is left exactly as it was before, including any
        // listeners from a previous bind.
        val mediaItem = Card.getMediaItem(card) ?: return
        // Copies the card view's major resource onto the item, so later click events report it
        // through getResourceMajor().
        mediaItem.resourceMajor = cardView.major
        mMediaItemId = mediaItem.id
        // Analytics minor type combines content type, analytics id, carousel position and item id,
        // so the same item in two carousel slots reports differently.
        overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, mediaItem.id))
        if(card.style.showTitleUppercase){
            mediaTitle?.text = mediaItem.title.toUpperCase()
        }else{
            mediaTitle?.text = mediaItem.title
        }
        if (mediaImage != null) {
            // The generic type bitmap is set first so a recycled holder never shows the previous
            // item's image while Glide loads; it stays in place when the URL is null or blank.
            mediaImage.setImageBitmap(MediaIconFactory.getGenericBitmap(context, mediaItem.type))
            if (mediaItem.fullImageUrl != null && !mediaItem.fullImageUrl.isBlank()) {
                Glide.with(context).load(mediaItem.fullImageUrl.trim()).into(mediaImage);
            }
        }
        if (mediaSaveForLater != null) {
            // The tint reflects the saved-media cache at bind time: primary tint when saved,
            // secondary text color when not.
            if(SavedMediaCache.getInstance(context).isMediaItemSaved(mediaItem.id)){
                mediaSaveForLater.setColorFilter(card.style.getCardPrimaryTintColor(context))
            }else{
                mediaSaveForLater.setColorFilter(card.style.getCardSecondaryTextColor(context))
            }
        }
        // Like views are always hidden here; nothing in this class shows them again.
        mediaLikeButton?.hide()
        mediaLikesCount?.hide()
        // The read state is not checked for live items or while inline audio is playing
        if (mediaReadOverlay != null) {
            if ((provider == null || !provider.inlineAudioManager.isPlaying()) && !mediaItem.live_event) {
                // The lookup key falls back from id to groupId; with id "" and groupId "g1" the
                // task checks "g1", and with both empty the overlay is hidden without a lookup.
                var mediaItemId: String? = null
                if (!TextUtils.isEmpty(mediaItem.id)) {
                    mediaItemId = mediaItem.id
                } else if (!TextUtils.isEmpty(mediaItem.groupId)) {
                    mediaItemId = mediaItem.groupId
                }
                mediaItemId?.let {
                    IsItemReadTask(mediaReadOverlay, context).execute(it)
                } ?: mediaReadOverlay.hide()
            }
        }

        if(mediaAuthor != null) {
            if(card.style.showMediaAuthor) {
                mediaAuthor.text = mediaItem.author
                mediaAuthor.show()
            } else {
                mediaAuthor.hide()
            }
        }

        if(mediaDescription != null) {
            if (card.style.showMediaDescription) {
                mediaDescription.text = mediaItem.description
                mediaDescription.show()
            } else {
                mediaDescription.hide()
            }

            if (card.cardType == Card.CardType.Carousel) {
                val maxLines = mediaDescription.maxLines
                if (maxLines != -1) {
                    // TextView.getMaxLines() returns -1 when no line cap is set; otherwise
                    // minLines equals the cap, so a one-line description in a three-line card
                    // still reserves three lines.
                    mediaDescription.minLines = maxLines
                }
            }
        }

        if(mediaDuration != null) {
            // Duration shows only for video or audio with a nonzero length; a zero-length video
            // hides it.
            if ((mediaItem.type == MediaItem.Type.VIDEO || mediaItem.type == MediaItem.Type.AUDIO)
                && mediaItem.durationMillis != 0L
            ) {
                mediaDuration.text = mediaItem.formattedMediaDuration
                mediaDuration.show()
                durationTextEnabled = true
            } else {
                mediaDuration.hide()
            }
        }

        if(mediaLabel != null) {
            if(card.style.showMediaTypeLabel) {
                // Label precedence is an explicit style label, then "LIVE" when the item is live
                // and live asset cards are off, and finally the type's default card label.
                if (card.style.mediaTypeIndicatorLabel.isNotBlank()) {
                    mediaLabel.text = card.style.mediaTypeIndicatorLabel
                } else if (
                    mediaItem.live_now && card.style.liveIndicatorEnabled && !Config.USE_LIVE_ASSET_MEDIA_CARDS
                ) {
                    mediaLabel.text = "LIVE"
                } else {
                    mediaLabel.text = MediaItem.Type.toCardLabel(mediaItem.type)
                }
                mediaLabel.show()
            } else {
                mediaLabel.hide()
            }
        }

        if(mediaDate != null) {
            if (card.style.showDate) {
                mediaDate.show()
            } else {
                mediaDate.hide()
            }
        }

        if(mediaLiveIndicator != null) {
            // This is the image counterpart of the "LIVE" text label: the Config flag picks one of
            // the two, so a live item never gets both.
            if (mediaItem.live_now && card.style.liveIndicatorEnabled && Config.USE_LIVE_ASSET_MEDIA_CARDS) {
                mediaLiveIndicator.show()
                liveIndicatorEnabled = true
            } else {
                mediaLiveIndicator.hide()
            }
        }

        if(mediaOverlayIcon != null){
            // Hidden first so a recycled holder keeps no play or audio icon for other media types.
            mediaOverlayIcon.hide()
            when (mediaItem.type) {
                MediaItem.Type.VIDEO -> {
                    mediaOverlayIcon.setImageResource(R.drawable.video_play_button_alt)
                    mediaOverlayIcon.show()
                }
                MediaItem.Type.AUDIO -> {
                    mediaOverlayIcon.setImageResource(R.drawable.audio_button_alt)
                    mediaOverlayIcon.show()
                }
                else -> Unit
            }
        }

        if(mediaSponsorImage != null){
            val sponsorLogoUrl = card.style.sponsorLogoUrl
            // Shown only for a non-blank URL; a blank one leaves it invisible, as the layout starts.
            if (sponsorLogoUrl.trim().isNotEmpty()) {
                Picasso.get().load(card.style.sponsorLogoUrl.trim()).into(mediaSponsorImage)
                mediaSponsorImage.show()
            } else {
                mediaSponsorImage.visibility = View.INVISIBLE
            }
        }


        provider?.let {
            // When this item's audio is already playing (for example, the card scrolled off and
            // back), the controller view is rebuilt and playback state is reattached instead of
            // restarted.
            if (it.inlineAudioManager.isPlaying() && mMediaItemId.isNotEmpty()) {
                if (it.inlineAudioManager.getPlayingMediaItemId().equals(mediaItem.id) && inlineMediaViewContainer != null && progressSpinner != null && spinnerContainer != null) {
                    inlineMediaPlaybackPreAction.invoke()
                    inlineMediaViewContainer.removeAllViews()
                    inlineMediaViewContainer.addView(it.inlineAudioManager.inflateAudioControllerView(inflater, inlineMediaViewContainer))
                    inlineMediaViewContainer.addView(spinnerContainer)

                    // Spinner, parent activity and pause hooks are attached to the existing
                    // playback before continueInlineAudioPlayBack() runs.
                    it.inlineAudioManager.maintainVHInlinePlayingState(context, mediaItem)
                        .setShowSpinnerAction { showSpinner() }
                        .setHideSpinnerAction { hideSpinner() }
                        .setParentActivity(it.activityRef)
                        .setOnPauseBehavior { inlineMediaPlaybackPauseAction.invoke() }
                        .continueInlineAudioPlayBack();
                }
            }
        }


        // One listener shared by the card, the image and the rounded image, so all three open the
        // item the same way.
        val clickAction = View.OnClickListener { handleGenericOnClickAction(mediaItem) }

        setCardOnClickAction(clickAction)
        mediaImage?.setOnClickListener(clickAction)


        roundedCardImageView?.setOnClickListener(clickAction)

        mediaSaveForLater?.setOnClickListener {
            // The cache is read again on each click rather than using the bind-time result, so
            // repeated taps alternate correctly between remove and save.
            if(SavedMediaCache.getInstance(context).isMediaItemSaved(mediaItem.id)){
                //removing from saved media items
                SavedMediaCache.getInstance(context).removeMediaItem(mediaItem.id, context)
                mediaSaveForLater.setColorFilter(card.style.getCardSecondaryTextColor(context))
                showToast("Item removed from profile", card.style)
                //force refresh the list if the item was removed from the saved items screen
                if(card.contentType == Card.ContentType.SavedMedia){
                    RxBus.getInstance().post(ForceRefreshCardsListEvent())
                }
            }else{
                SavedMediaCache.getInstance(context).storeSelectedMedia(mediaItem, context)
                mediaSaveForLater.setColorFilter(card.style.getCardPrimaryTintColor(context))
                showToast("Item saved to profile", card.style)
            }
        }
        // Tells the card view whether inline video applies, for its own click handling.
        cardView.isInlineVideo = card.style.inlineVideoEnabled

        // Inline video click: only in the league branch that supports inline playback; any other
        // league falls back to the generic click.
        inlineVideoAction = View.OnClickListener {
            when (PresetItemViewResolver.League.getLeague()) {
                PresetItemViewResolver.League.NFL -> {
                    //If it is present in the view and already playing for the same item returns - it avoids re playing again and again if user clicks in quick succession
                    if (ImaInlineVideoPlayer.isPlaying() && ImaInlineVideoPlayer.getPlayingMediaItemId()
                            .equals(mediaItem.id)
                    ) {
                        return@OnClickListener
                    }

                    //else initialize and play the new video
                    if (inlineMediaViewContainer != null && progressSpinner != null && spinnerContainer != null) {
                        // The item is marked read before playback; if any of the three container
                        // views is missing, nothing happens at all.
                        MediaActivity.markItemAsRead(mediaItem, context)

                        //runs when user clicks item while audio is running
                        provider?.inlineAudioManager?.stopCurrentAudioPlayBackIfExists()

                        // If this item has no page view yet, end and drop the tracked ones and start one for it
                        if (!NBAMobileApplication.inlineVideosViewed.containsKey(mMediaItemId)) {
                            for ((key) in NBAMobileApplication.inlineVideosViewed) {
                                AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed[key])
                                DLog.v("INLINE_VIDEO", "Pageview ended")
                            }
                            NBAMobileApplication.inlineVideosViewed.clear()
                            // Click events are only registered when this item has no tracked page
                            // view, so a second tap on the same item adds no duplicate click
                            // event.
                            AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID);
                            AnalyticsManager.registerMediaItemClickEvent(mediaItem.resourceMajor, mediaItem.resourceMinor, mediaItem.id, null)

                            // The returned key is stored under mMediaItemId so that
                            // onDetachedFromWindow, or the next new item, can end this page view.
                            inlineAnalyticsKey = AnalyticsManager.startPageView(context.resources.getString(R.string.analytics_res_major_inline_video),
                                    mMediaItemId, null, null)

                            NBAMobileApplication.inlineVideosViewed.put(mMediaItemId, inlineAnalyticsKey)
                            if (AdobeManager.ADOBE_ENABLED) {
                                AdobeManager.trackPageView(
                                        context.resources.getString(R.string.analytics_res_major_inline_video),
                                        null,
                                        null)
                            }
                            DLog.v("INLINE_VIDEO", "Pageview started")
                        }
                        //extern action for payload
                        inlineMediaPlaybackPreAction.invoke()

                        // The container is cleared and refilled in this order: video, spinner,
                        // toggle (if the layout has one). Later children draw on top, so the
                        // spinner and toggle stay visible over the video.
                        inlineMediaViewContainer.removeAllViews()

                        // A new video view is created on every play; the previous one is discarded
                        // by removeAllViews.
                        val videoView = ImaVideoView(context)
                        val params = RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        )

                        //align video on the entire space of available cardView
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        videoView.layoutParams = params

                        //adding view
                        inlineMediaViewContainer.addView(videoView)
                        inlineMediaViewContainer.addView(spinnerContainer)
                        mediaFullScreenVideoToggle?.let { inlineMediaViewContainer.addView(it) }
                        //setting up player
                        ImaInlineVideoPlayer.init(mediaItem, context)
                                .setShowSpinnerBehavior { showSpinner() }
                                .setHideSpinnerBehavior { hideSpinner() }
                                .setHideFullScreenToggleBehavior {
                                    if (mediaFullScreenVideoToggle != null) {
                                        mediaFullScreenVideoToggle.hide()
                                    }
                                }
                                .setShowFullScreenToggleBehavior {
                                    if (mediaFullScreenVideoToggle != null) {
                                        mediaFullScreenVideoToggle.show()
                                    }
                                }
                                .setOnPauseBehavior { inlineMediaPlaybackPauseAction.invoke() }
                                .setVideoView(videoView)
                                .setVideoViewContainer(inlineMediaViewContainer)
                                .initImaController()
                                .loadPrerollConfigAndPlay()
                    }
                }
                else -> handleGenericOnClickAction(mediaItem)
            }
        }
        // Inline audio click: mirrors the video path, but registers click events on every
        // non-duplicate play and does not track a page view.
        inlineAudioAction =  View.OnClickListener {
            when (PresetItemViewResolver.League.getLeague()) {
                PresetItemViewResolver.League.NFL -> {
                    //If it is present in the view and already playing for the same item returns - it avoids re playing again and again if user clicks in quick succession
                    if (InlineAudioPlayer.isPlaying() && InlineAudioPlayer.getPlayingMediaItemId()
                            .equals(mediaItem.id)
                    ) {
                        return@OnClickListener
                    }

                    //else initialize and play the new audio
                    if (inlineMediaViewContainer != null && progressSpinner != null && spinnerContainer != null) {
                        MediaActivity.markItemAsRead(mediaItem, context)

                        //runs when user clicks item while video is running
                        if (ImaInlineVideoPlayer.isPlaying()) {
                            // Passing false matches the detach path's call; inline video is
                            // stopped so audio and video never overlap.
                            ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)
                        }

                        AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
                        AnalyticsManager.registerMediaItemClickEvent(mediaItem.getResourceMajor(), mediaItem.getResourceMinor(), mediaItem.id, null)

                        //extern action for payload
                        inlineMediaPlaybackPreAction.invoke()

                        inlineMediaViewContainer.removeAllViews()

                        provider?.let {
                            // Any earlier audio is stopped before its controller is replaced by a
                            // new one for this item.
                            it.inlineAudioManager.stopCurrentAudioPlayBackIfExists()

                            //adding view
                            inlineMediaViewContainer.addView(it.inlineAudioManager.inflateAudioControllerView(inflater, inlineMediaViewContainer))
                            inlineMediaViewContainer.addView(spinnerContainer)

                            //setting up player and playing
                            it.inlineAudioManager
                                .init(context, mediaItem)
                                .setShowSpinnerAction { showSpinner() }
                                .setHideSpinnerAction { hideSpinner() }
                                .setParentActivity(it.activityRef)
                                .setOnPauseBehavior { inlineMediaPlaybackPauseAction.invoke() }
                                .play();
                        }
                    }
                }
                else -> handleGenericOnClickAction(mediaItem)
            }
        }
        if(mediaFullScreenVideoToggle != null) {
            // The full-screen toggle only gets a listener for inline-enabled videos.
            if (mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled) {
                mediaFullScreenVideoToggle.setOnClickListener {
                    // Clearing the flag lets the detach call stop the inline player while keeping
                    // the page view open for the full-screen activity; onDetachedFromWindow sets
                    // it back to true.
                    shouldEndPageView = false
                    onDetachedFromWindow()
                    val intent = Intent(context, FullScreenImaVideoPlayerActivity::class.java)
                    // The extras carry the item, the inline-video major resource and the item id
                    // as minor resource, plus a flag marking the inline origin.
                    intent.putExtra("Video player activity extra media item", mediaItem)
                    intent.putExtra("Video player activity extra analytics major res", context.resources.getString(R.string.analytics_res_major_inline_video))
                    intent.putExtra("Video player activity extra analytics minor res", mediaItem.id)
                    intent.putExtra("Is called from Inline Player", true)
                    context.startActivity(intent)
                }
            }
        }

        // The share button shows only when both the style allows it and the item's social data
        // marks it shareable; otherwise it is hidden.
        if(card.style.showShareButton && mediaItem.social.isShareable){
            if(shareButton != null) {
                shareButton.setShareData(
                    mediaItem,
                    mediaItem.getResourceMajor(),
                    mediaItem.getResourceMinor())
            }
            if(shareButton != null) {
                shareButton.show()
            }
        }else{
            if(shareButton != null){
                shareButton.hide()
            }
        }

        if (card.cardType == Card.CardType.Carousel) {
            // Same rule as the description: in carousels the title reserves its full line cap, and
            // a null title or -1 cap leaves minLines unchanged.
            val maxLines = mediaTitle?.maxLines
            if(maxLines != -1) {
                maxLines?.let {
                    if (it != -1) {
                        mediaTitle?.minLines = it
                    }
                }
            }
        }

        if(card.style.mediaBoldDateLabel){
            // The style toggles and keeps the existing typeface family, so only bold versus normal
            // changes.
            mediaDate?.setTypeface(mediaDate.typeface, Typeface.BOLD)
        }else{
            mediaDate?.setTypeface(mediaDate.typeface, Typeface.NORMAL)
        }

        if(card.style.mediaBoldTypeIndicator){
            mediaLabel?.setTypeface(mediaLabel.typeface, Typeface.BOLD)
        }else{
            mediaLabel?.setTypeface(mediaLabel.typeface, Typeface.NORMAL)
        }

        roundedCardImageView?.let {
            // The generic bitmap works as the placeholder here, since Picasso is told to use none
            // of its own.
            it.imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, mediaItem.type))
            if (mediaItem.fullImageUrl != null && !mediaItem.fullImageUrl.isBlank()) {
                Picasso.get()
                    .load(mediaItem.fullImageUrl.trim())
                    .noPlaceholder()
                    .into(it.imageView)
            }
            // Corner radius comes from the style in dp and is converted to pixels.
            it.setRadius(UiUtils.dpToPixels(card.style.cardMediaThumbRadius.radiusInDp))
        }

        // Style is applied last, after all content and visibility are set.
        updateStyling(card.style)
    }

    /**
     * Assigned on every bind with the current item captured.
     */
    lateinit var inlineAudioAction: View.OnClickListener
    lateinit var inlineVideoAction: View.OnClickListener

    /**
     * Only set on the inline video path when a new page view starts.
     */
    lateinit var inlineAnalyticsKey: String

    /**
     * Set true by bind when the live indicator image is shown.
     */
    var liveIndicatorEnabled: Boolean = false
    /**
     * Set true by bind when a duration is shown.
     */
    var durationTextEnabled: Boolean = false
    /**
     * True means detaching ends this item's inline page view; only the full-screen toggle clears
     * it, for one detach.
     */
    var shouldEndPageView:Boolean = true
    /**
     * The share icon follows the primary text color rather than the tint color.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        mediaTitle?.setTextColor(color)
        shareButton?.setColorFilter(color)
        mediaAuthor?.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        mediaDate?.setTextColor(color)
        mediaDescription?.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        mediaLabel?.setTextColor(color)
    }

    /**
     * Replaces whatever background the title container had; does nothing when the layout lacks the
     * container.
     */
    fun applyGradient() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // The default top-to-bottom orientation darkens the bottom of the title area.
        gradientDrawable.colors = intArrayOf(Color.TRANSPARENT, Color.BLACK)
        mediaTitleContainer?.background = gradientDrawable
    }

    /**
     * TextView.textSize is set in sp here, 17 for large labels and 14 otherwise.
     */
    fun updateMediaLabels(useLargeLabels: Boolean) {
        if (useLargeLabels) {
            mediaLabel?.textSize = 17f
        } else {
            mediaLabel?.textSize = 14f
        }
    }

    /**
     * Used as the player spinner callback; the container and the animation are switched together.
     */
    internal fun showSpinner() {
        spinnerContainer?.show()
        progressSpinner?.startAnimation()
    }

    internal fun hideSpinner() {
        spinnerContainer?.hide()
        progressSpinner?.stopAnimation()
    }

    /**
     * Registers the click, then a clickthrough URL takes priority over playing the item in
     * MediaActivity.
     */
    internal fun handleGenericOnClickAction(mediaItem: MediaItem) {
        AnalyticsManager.registerMediaItemClickEvent(
            mediaItem.getResourceMajor(), mediaItem.getResourceMinor(), mediaItem.id, null)

        if(!TextUtils.isEmpty(mediaItem.cardData.clickthroughURL)){
            YCUrlResolver.get()?.resolveUrl(mediaItem.cardData.clickthroughURL, context)
        }else{
            // Videos are passed "VOD" and all other types null.
            MediaActivity.playMediaItem(context, mediaItem, when(mediaItem.type) {
                MediaItem.Type.VIDEO -> "VOD"
                else -> null
            }, null)
        }

        // The read overlay is shown at once for non-live items, matching bind, which never checks
        // read state for live items.
        if (!mediaItem.live_event) {
            mediaReadOverlay?.visibility = View.VISIBLE
        }
    }

    /**
     * A long toast placed 75dp above the bottom edge.
     */
    fun showToast(message: String, style: Style){
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.BOTTOM, 0, UiUtils.dpToPixels(75))

        // The toast view can only be styled below API 30
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below API 30 the toast's default view exists and is restyled with the tint color,
            // white text, padding and elevation; from API 30 on the platform toast appears as is.
            toast.view!!.background = GradientDrawable().getStyledRectangleDrawable(ContextCompat.getColor(context, R.color.cards_tint_primary_color),
                ContextCompat.getColor(context, R.color.cards_tint_primary_color), 0, 8)
            toast.view!!.findViewById<TextView>(android.R.id.message).setTextColor(ContextCompat.getColor(context, R.color.white));
            toast.view!!.setPadding(UiUtils.dpToPixels(12), UiUtils.dpToPixels(10), UiUtils.dpToPixels(12), UiUtils.dpToPixels(10));
            toast.view!!.elevation = 2f
        }
        toast.show()
    }

    /**
     * Stops inline video only if it is playing this holder's item, lets the audio manager react to
     * this item leaving, then ends its page view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Another item's video keeps playing when an unrelated holder detaches.
        if (ImaInlineVideoPlayer.isPlaying() && mMediaItemId.isNotEmpty()) {
            if (ImaInlineVideoPlayer.getPlayingMediaItemId().equals(mMediaItemId)) {
                ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources( false)
            }
        }

        provider?.let {
            it.inlineAudioManager.handleViewHolderDetachedAction(mMediaItemId)
        }

        // Ends the inline video page view started for this item
        if (inlineMediaViewContainer != null && PresetItemViewResolver.League.getLeague() == PresetItemViewResolver.League.NFL && shouldEndPageView) {
            if (NBAMobileApplication.inlineVideosViewed != null && NBAMobileApplication.inlineVideosViewed.containsKey(mMediaItemId)) {
                AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed[mMediaItemId])
                NBAMobileApplication.inlineVideosViewed.remove(mMediaItemId)
                DLog.v("INLINE_VIDEO", "Pageview ended")
            }
        }
        // Reset after every detach, so a full-screen handoff skips only one page-view end.
        shouldEndPageView = true

        DLog.v("ViewHolder detached, clearing InlineImaVideoPlayer state")
    }
}
