package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.util.DLog
import com.belravel.nfl.eagles.R

import java.lang.ref.WeakReference

/**
 * The one inline audio player of the card lists. An item counts as playing from the tap until it
 * is stopped, paused or not; its controller (play/pause and title) sits in the card that plays it.
 */
object InlineAudioPlayer : BackgroundAudioStateHandler {
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var item: MediaItem? = null
    private var controllerView: View? = null
    private var showSpinner: () -> Unit = {}
    private var hideSpinner: () -> Unit = {}
    private var onPause: () -> Unit = {}
    private var parentActivity: WeakReference<Activity>? = null

    fun isPlaying(): Boolean = mediaPlayer != null

    fun getPlayingMediaItemId(): String = item?.id ?: ""

    fun inflateAudioControllerView(inflater: LayoutInflater, parent: ViewGroup): View {
        val view = inflater.inflate(R.layout.inline_audio_controller, parent, false)
        controllerView = view
        return view
    }

    /** Readies [mediaItem]; [play] starts it. */
    fun init(context: Context, mediaItem: MediaItem): InlineAudioPlayer {
        stopCurrentAudioPlayBackIfExists()
        item = mediaItem
        return this
    }

    /** For a rebound card whose item is the one playing: its new views take over. */
    fun maintainVHInlinePlayingState(context: Context, mediaItem: MediaItem): InlineAudioPlayer = this

    fun setShowSpinnerAction(action: () -> Unit): InlineAudioPlayer { showSpinner = action; return this }

    fun setHideSpinnerAction(action: () -> Unit): InlineAudioPlayer { hideSpinner = action; return this }

    fun setOnPauseBehavior(action: () -> Unit): InlineAudioPlayer { onPause = action; return this }

    fun setParentActivity(activity: WeakReference<Activity>?): InlineAudioPlayer { parentActivity = activity; return this }

    fun play() {
        val player = MediaPlayer()
        mediaPlayer = player
        prepared = false
        updateController()
        showSpinner()
        player.setOnPreparedListener {
            prepared = true
            hideSpinner()
            // Started only while the list's activity is still there.
            if (parentActivity?.get()?.isFinishing == false) it.start() else stopAudioPlayBack()
            updateController()
        }
        player.setOnCompletionListener { stopAudioPlayBack() }
        player.setOnErrorListener { _, _, _ -> stopAudioPlayBack(); true }
        try {
            player.setDataSource(item?.url)
            player.prepareAsync()
        } catch (e: Exception) {
            DLog.v("INLINE_AUDIO", "Cannot play ${item?.url}: $e")
            stopAudioPlayBack()
        }
    }

    fun continueInlineAudioPlayBack() {
        if (!prepared) showSpinner()
        updateController()
    }

    fun stopCurrentAudioPlayBackIfExists() {
        if (mediaPlayer != null) stopAudioPlayBack()
    }

    /** A detached card keeps nothing of the player, which plays on until stopped. */
    fun handleViewHolderDetachedAction(mediaItemId: String) {
        if (mediaItemId == getPlayingMediaItemId()) {
            controllerView = null
            showSpinner = {}
            hideSpinner = {}
            onPause = {}
        }
    }

    override fun stopAudioPlayBack() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        hideSpinner()
        // The card's inline area closes with the playback.
        (controllerView?.parent as? View)?.visibility = View.GONE
        controllerView = null
        item = null
    }

    private fun updateController() {
        val view = controllerView ?: return
        val player = mediaPlayer
        view.findViewById<TextView>(R.id.inline_audio_title).text = item?.title
        val button = view.findViewById<ImageView>(R.id.inline_audio_play_pause)
        button.setImageResource(if (player != null && prepared && player.isPlaying) R.drawable.inline_audio_pause else R.drawable.inline_audio_play)
        button.setOnClickListener {
            when {
                player == null || player != mediaPlayer -> Unit
                player.isPlaying -> { player.pause(); onPause() }
                prepared -> player.start()
            }
            updateController()
        }
    }
}
