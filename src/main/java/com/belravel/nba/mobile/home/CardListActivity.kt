/*
 * Shows a card list fragment whose settings travel in the launch intent. buildIntent copies the
 * path, analytics and title query parameters of a YCUrl, plus the YCUrl itself, into extras.
 * onCreate reads them back to set the title and build the fragment, and the analytics overrides
 * read the same extras. Inline audio playback is stopped whenever the activity pauses or is
 * destroyed.
 */
package com.belravel.nba.mobile.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.CardListFragmentHost
import com.belravel.nba.mobile.home.fragment.CardListFragment
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.BackgroundAudioStateHandler
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer
import com.belravel.nfl.eagles.R

open class CardListActivity : YinzMenuActivity(), CardListFragmentHost {

    /**
     * Points at the InlineAudioPlayer object itself, so every instance of this activity stops the
     * same player.
     */
    private val backgroundAudioStateHandler: BackgroundAudioStateHandler = InlineAudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.card_list_activity)

        // Becomes null when the launch intent carries no title extra.
        title = intent.getStringExtra(ACTIVITY_TITLE)

        // Only on a first creation: on recreation from saved state the restored fragment stays.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.rootView,
                            CardListFragment.newInstance(
                                    intent.getStringExtra(LOADING_PATH),
                                    intent.getSerializableExtra(EXTRA_ORIGINAL_YCURL) as? YCUrl,
                                    intent.getStringExtra(ANALYTICS_MAJOR),
                                    intent.getStringExtra(ANALYTICS_MINOR))
                    ).commit()
        }
    }

    override fun applyTitlebarStyling(backgroundColor: Int, tintColor: Int, showTitlebar: Boolean, data: DynamicTitleBarData?) {
        // The base call takes no visibility flag, so the titlebar is shown or hidden separately
        // below.
        super.applyTitlebarStyling(backgroundColor, tintColor, data)

        if (showTitlebar) {
            super.showTitlebar()
        } else {
            super.hideTitlebar()
        }
    }

    override fun getAnalyticsMajorString(): String? = intent.getStringExtra(ANALYTICS_MAJOR)
    override fun getAnalyticsMinorString(): String? = intent.getStringExtra(ANALYTICS_MINOR)

    override fun onPause() {
        super.onPause()
        // Stopping here keeps audio from playing on after the activity leaves the foreground.
        backgroundAudioStateHandler.stopAudioPlayBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundAudioStateHandler.stopAudioPlayBack()
    }

    companion object {
        private const val EXTRA_ORIGINAL_YCURL = "e_original"
        const val LOADING_PATH = "loading path"
        const val ACTIVITY_TITLE = "activity title"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"

        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent {
            val intent = Intent(ctx, CardListActivity::class.java)

            intent.putExtra(EXTRA_ORIGINAL_YCURL, ycurl)
            // The path is looked up with getQueryParameterIgnoreCase, while the other three
            // parameters use getQueryParameter.
            intent.putExtra(LOADING_PATH, ycurl.getQueryParameterIgnoreCase("path"))
            intent.putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            intent.putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            intent.putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))

            return intent
        }
    }
}
