/*
 * Plays one live stream in a fragment and configures the player SDK's analytics. newInstance packs
 * the analytics strings, the title and a PlaybackUrlData into the arguments bundle. onCreateView
 * reads them back, passes sdkConfiguration's JSON to JalvilixConfig, and stacks a JalvilixPlayerUI
 * over a VideoView in a black FrameLayout. Playback starts as soon as the view is built, and the
 * VideoView is kept so stopPlayback can halt it later. The arguments must be set before the view
 * is created, because requireArguments throws when they are missing.
 */
package com.belravel.integrations.jalvilix

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.jalvilix.androidsdk.integration.JalvilixConfig
import com.jalvilix.androidsdk.player.JalvilixPlayerUI

import org.json.JSONObject

/**
 * The Jalvilix player for one live game: plays the playback answer's stream URL in a VideoView
 * under the player UI, with the player SDK configured from the analytics settings it is given.
 */
class JalvilixFragmentKot : Fragment() {

    /**
     * Keys of the arguments bundle. newInstance writes them, and onCreateView and sdkConfiguration
     * read them back under the same constants.
     */
    companion object {
        private const val ARG_NIELSEN_APP_ID = "jalvilix nielsen app id"
        private const val ARG_CLUB_NAME = "jalvilix club name"
        private const val ARG_DMA_CODE = "jalvilix dma code"
        private const val ARG_TITLE = "jalvilix title"
        private const val ARG_ADOBE_SITE_NAME = "jalvilix adobe site name"
        private const val ARG_ANALYTICS_MAJOR = "jalvilix analytics major"
        private const val ARG_ADOBE_LAUNCH_CODE = "jalvilix adobe launch code"
        private const val ARG_PLAYBACK = "jalvilix playback"

        @JvmStatic
        fun newInstance(
            context: Context?, mcpPlaybackId: String, nielsenAppId: String, clubName: String, dmaCode: String?,
            title: String?, gameId: String?, network: String?, hostNetwork: String?, latitude: Double?,
            longitude: Double?, adobeSiteName: String, analyticsMajor: String?, adobeLaunchCode: String,
            playback: PlaybackUrlData
        ): JalvilixFragmentKot {
            val args = Bundle()
            args.putString(ARG_NIELSEN_APP_ID, nielsenAppId)
            args.putString(ARG_CLUB_NAME, clubName)
            args.putString(ARG_DMA_CODE, dmaCode)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_ADOBE_SITE_NAME, adobeSiteName)
            args.putString(ARG_ANALYTICS_MAJOR, analyticsMajor)
            args.putString(ARG_ADOBE_LAUNCH_CODE, adobeLaunchCode)
            // The value is written through PlaybackUrlData.writeToParcel, so it can be rebuilt
            // when the fragment is recreated from its saved arguments.
            args.putParcelable(ARG_PLAYBACK, playback)
            val fragment = JalvilixFragmentKot()
            fragment.arguments = args
            return fragment
        }
    }

    private var videoView: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // The configuration is set again on every view creation, before the player UI below is
        // built.
        JalvilixConfig.setConfiguration(sdkConfiguration(args))
        val frame = FrameLayout(requireContext())
        frame.setBackgroundColor(Color.BLACK)
        // This gives a 16:9 height from the screen width. For example, a 1080-pixel-wide screen
        // gives 1080 * 9 / 16 = 607, because integer division drops the .5.
        frame.minimumHeight = resources.displayMetrics.widthPixels * 9 / 16
        val video = VideoView(requireContext())
        // The video gets that fixed height rather than MATCH_PARENT, so it keeps the 16:9 box
        // while the player UI may fill the whole frame.
        frame.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frame.minimumHeight))
        val playerUi = JalvilixPlayerUI(requireContext())
        playerUi.setTitle(args.getString(ARG_TITLE))
        // The player UI is added after the video, so the FrameLayout draws it on top of the video.
        frame.addView(playerUi, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val playback: PlaybackUrlData? = args.getParcelable(ARG_PLAYBACK)
        video.setVideoURI(Uri.parse(playback?.url ?: ""))
        video.start()
        // videoView stays null until this point, so a stopPlayback call made earlier does nothing.
        videoView = video
        return frame
    }

    /** The analytics plugins' settings, where the player SDK's plugin configs read them. */
    private fun sdkConfiguration(args: Bundle): JSONObject {
        // The adobeExperience block takes its pageName from the analytics major argument.
        val adobe = JSONObject()
            .put("siteName", args.getString(ARG_ADOBE_SITE_NAME))
            .put("launchCode", args.getString(ARG_ADOBE_LAUNCH_CODE))
            .put("pageName", args.getString(ARG_ANALYTICS_MAJOR))
        val nielsen = JSONObject()
            .put("appId", args.getString(ARG_NIELSEN_APP_ID))
            .put("clubName", args.getString(ARG_CLUB_NAME))
            .put("dmaCode", args.getString(ARG_DMA_CODE))
        // The result looks like {"plugins": {"adobeExperience": {...}, "nielsen": {...}}}.
        // org.json's put with a null value removes the key, so a null dmaCode leaves no dmaCode
        // entry in the nielsen block.
        return JSONObject().put("plugins", JSONObject().put("adobeExperience", adobe).put("nielsen", nielsen))
    }

    /**
     * This can be called at any point in the fragment's life, and it does nothing while no view
     * has been created.
     */
    fun stopPlayback() {
        videoView?.stopPlayback()
    }
}
