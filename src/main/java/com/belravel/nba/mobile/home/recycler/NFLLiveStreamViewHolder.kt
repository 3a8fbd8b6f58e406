/*
 * Shows a live-stream player card in a list, gated on GPS location and, for some games, on a
 * mobile data connection. bind() finds the views and fetches the home index. Once that arrives, if
 * location permission is granted and GPS is on, the holder registers itself for location updates.
 * Each location fix runs a chain on an IO thread: home index, auth token, media objects, then the
 * playback request in PlaybackCallable. The first playback result creates the player fragment on
 * the main thread. homeData, mediaObjectsResponse and checkWifi are written on the IO thread and
 * read by UI code, and bind() must run first because it sets the lateinit views and context.
 */
package com.belravel.nba.mobile.home.recycler

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.jalvilix.JalvilixFragmentKot
import com.belravel.integrations.jalvilix.model.AuthTokenData
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.home.dma.data.DMAResponse
import com.belravel.nba.mobile.home.dma.data.Item
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nfl.eagles.R

import java.io.IOException
import java.io.Reader
import java.util.concurrent.Callable

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The holder itself is the LocationListener passed to requestLocationUpdates and removeUpdates, so
 * each holder has at most one registration.
 */
class NFLLiveStreamViewHolder(private val view: View, viewHolderCache: ViewHolderCacheProvider?) : RecyclerView.ViewHolder(view), LocationListener {

    internal lateinit var rootContainer: FrameLayout
    private lateinit var jalvilixPlayerContainer: LinearLayout
    private lateinit var locationOverlay: TextView
    internal lateinit var cellularOverlay: TextView
    internal lateinit var context: Context

    private var jalvilixFragment: JalvilixFragmentKot? = null
    internal var homeData: HomeData? = null
    internal var mediaObjectsResponse: Item? = null
    private var playbackData: PlaybackUrlData? = null

    private var locationManager: LocationManager? = null
    /**
     * Blocks a second registration in setLocationListener and is cleared on detach so re-attaching
     * registers again.
     */
    private var listenerSet = false
    /**
     * Set by PlaybackCallable when the matched game may only stream over mobile data, which makes
     * setLocationListener check the connection before registering.
     */
    internal var checkWifi = false
    /**
     * Both start at 0.0 and hold the latest GPS fix, which is passed to the player fragment.
     */
    private var longitude: Double? = 0.0
    private var latitude: Double? = 0.0
    private var sessionDmaCode: String? = null

    fun getView(): View {
        return view
    }

    /**
     * playbackData is copied from the cache, and a null cache throws IllegalArgumentException at
     * construction.
     */
    init {

        if(viewHolderCache != null) {
            playbackData = viewHolderCache.playbackData
        }
        else {
            throw IllegalArgumentException("Must provide team toggle cache")
        }

        // GPS updates stop when the card leaves the window (recycled or the screen closed) and
        // start again when a bound card comes back.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // A non-null homeData means bind() ran and its fetch succeeded, so context and
                // locationManager are set before isLocationGranted reads them.
                if (homeData != null && isLocationGranted()) {
                    setLocationListener()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                locationManager?.removeUpdates(this@NFLLiveStreamViewHolder)
                listenerSet = false
            }
        })
    }

    /**
     * Looks up the views, then fetches the home index. The fetch stores homeData and the overlay
     * texts as a side effect. onNext uses those fields rather than its argument: it shows the card
     * and then either starts location updates or hides the player behind the location overlay.
     */
    fun bind() {
        rootContainer = view.findViewById(R.id.nfl_live_stream_root)
        jalvilixPlayerContainer = view.findViewById(R.id.jalvilix_player_fragment)
        locationOverlay = view.findViewById(R.id.location_overlay)
        cellularOverlay = view.findViewById(R.id.cellular_overlay)
        context = view.context

        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // In preview mode "/preview" is appended, so a home path ending in "/home" becomes
        // "/home/preview".
        getHomeIndexObservable("${Config.getBaseUrl()}${context.resources.getString(R.string.LOADING_PATH_HOME)}${if(HiddenSettingsActivity.isInPreviewMode) "/preview" else ""}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<HomeData>() {
            override fun onCompleted() {}

            // Errors are only logged, so the card keeps whatever visibility it had.
            override fun onError(e: Throwable) {
                DLog.v("DMA:RxNetworkCall", "ERROR")
            }

            override fun onNext(response: HomeData) {
                rootContainer.visibility = View.VISIBLE

                if(isLocationGranted()) {
                    locationOverlay.visibility = View.GONE
                    setLocationListener()
                } else {
                    hideJalvilixFragment()
                    locationOverlay.visibility = View.VISIBLE
                }

            }
        })
    }

    /**
     * Removes the fragment and stops playback, then drops the reference so the next successful
     * playback result builds a new player.
     */
    fun hideJalvilixFragment() {
        jalvilixPlayerContainer.visibility = View.GONE
        if (jalvilixFragment != null) {
            (context as FragmentActivity).supportFragmentManager.beginTransaction().remove(jalvilixFragment!!).commit()
            jalvilixFragment?.stopPlayback()
            jalvilixFragment = null
        }
    }

    /**
     * When checkWifi is set, the connection decides the outcome. Off mobile data, the cellular
     * overlay is shown, the player is hidden, updates stop and the method returns. On mobile data,
     * the flags are cleared and the container shown, so the registration below runs again.
     */
    private fun setLocationListener() {

        if (checkWifi) {
            if (!isConnectedToMobileData) {
                (context as Activity).runOnUiThread {
                    // The UI changes are posted to the UI thread.
                    cellularOverlay.visibility = View.VISIBLE
                    hideJalvilixFragment()
                    if (locationManager != null) {
                        locationManager!!.removeUpdates(this@NFLLiveStreamViewHolder)
                    }
                }
                return
            } else {
                // listenerSet is cleared so the check below re-registers even if updates were
                // already requested.
                listenerSet = false
                checkWifi = false
                cellularOverlay.visibility = View.GONE
                jalvilixPlayerContainer.visibility = View.VISIBLE
            }

        }

        if (!listenerSet && isLocationGranted()) {
            locationManager?.removeUpdates(this)
            // GPS fixes arrive at most every 15000 ms and only after a move of 10 metres. Removing
            // first keeps the holder from being registered twice.
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                15000L,
                10f, this)
            listenerSet = true
        }
    }

    /**
     * True only when fine-location permission is granted and the GPS provider is enabled.
     * locationManager!! relies on bind() having set it.
     */
    private fun isLocationGranted(): Boolean {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return false
    }

    /**
     * Every fix reruns the whole network chain, but the player is created only once, on the first
     * playback result.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location.longitude
        latitude = location.latitude
        populateJalvilixPlayer()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    /**
     * Runs four requests in order on an IO thread and delivers the playback result on the main
     * thread. Any exception thrown by a step goes to onError, which only logs.
     */
    private fun populateJalvilixPlayer() {
        val homePath = "${Config.getBaseUrl()}${context?.resources?.getString(R.string.LOADING_PATH_HOME)}${if(HiddenSettingsActivity.isInPreviewMode) "/preview" else ""}"
        val authTokenPath = "${context?.resources?.getString(R.string.signon_server_url)}${context?.resources?.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN)}?application=${Config.APP_ID}"
        val dmaSessionTokenUrl = "${homeData!!.dmaNode.sessionTokenUrl}$latitude,$longitude?formFactor=" + if(Config.isTabletApp) "TABLET" else "MOBILE_PHONE"
        val playbackUrl = homeData!!.dmaNode.playbackUrl

        // The refreshed home index is not passed on. Later steps read the homeData field that it
        // updates, including dmaNode.url, the game id and the allowed networks.
        getHomeIndexObservable(homePath)
                .flatMap { getAuthTokenObservable(authTokenPath) }
                .flatMap { getMediaObjectObservable(it)}
                .flatMap { getPlaybackObservable(playbackUrl, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PlaybackUrlData>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                DLog.v("DMA:RxNetworkCall", "ERROR")
            }

            override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                Log.v("Jalvilix", playbackUrlResponse.toString())

                // Only the first playback result builds the fragment, and later results are just
                // logged.
                if (jalvilixFragment == null) {
                    // Uses the item that PlaybackCallable stored, its first network, and the
                    // current latitude and longitude. The context must be a YinzMenuActivity.
                    jalvilixFragment = JalvilixFragmentKot.newInstance(
                        context,
                        mediaObjectsResponse!!.mcpPlaybackId,
                        context.resources.getString(R.string.nielsen_app_id),
                        context.resources.getString(io.rover.sdk.R.string.app_name),
                        DMAManager.getDMACode(),
                        mediaObjectsResponse?.title,
                        mediaObjectsResponse?.gameId,
                        mediaObjectsResponse?.networks?.get(0),
                        mediaObjectsResponse?.hostNetwork,
                        latitude,
                        longitude,
                        context.resources.getString(R.string.adobe_site_name),
                        (context as YinzMenuActivity).getAnalyticsMajorString(),
                        context.resources.getString(R.string.adobe_launch_code_prod),
                        playbackUrlResponse
                    )

                    jalvilixPlayerContainer.visibility = View.VISIBLE
                    val fragmentManager = (context as FragmentActivity).supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    // replace puts the player into the container, replacing any fragment already
                    // there.
                    fragmentTransaction.replace(R.id.jalvilix_player_fragment, jalvilixFragment!!)
                    fragmentTransaction.commit()
                }
            }
        })
    }
    /**
     * Emits the parsed HomeData, or null on a non-success status. It also sets the homeData field
     * and the overlay texts, so callers may rely on the field after it emits.
     */
    private fun getHomeIndexObservable(homeIndexUrl: String): Observable<HomeData> {
        return Observable.fromCallable(object : Callable<HomeData> {
            @Throws(IOException::class)
            override fun call(): HomeData? {
                val client = OkConnectionFactory.getCachedClient()
                val url = ConnectionFactory.addQueryParameters(homeIndexUrl, ConnectionFactory.DEFAULT_PARAMETERS)
                val request = Request.Builder().url(url).headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders()).build()

                Log.v("DMA:RxNetworkCall", request.toString())
                val response = client.newCall(request).execute()
                return response.use {
                    if (response.isSuccessful) {
                        val body = response.body
                        val node = NodeFactory.nodeFromString(body?.string())
                        homeData = HomeData(node)

                        // The call runs on an IO thread, so setOverlayData posts the text changes
                        // to the UI thread.
                        setOverlayData()

                        homeData
                    } else {
                        null
                    }
                }
            }
        })
    }

    private fun setOverlayData() {
        (context as Activity).runOnUiThread {
            if (homeData != null) {
                locationOverlay.text =
                    homeData?.dmaNode?.locationOverlay?.message
                cellularOverlay.text =
                    homeData?.dmaNode?.cellularOverlay?.message
            }
        }
    }

    private fun getAuthTokenObservable(authTokenUrl: String): Observable<AuthTokenData> {
        return Observable.fromCallable<AuthTokenData>(AuthTokenCallable(authTokenUrl))
    }

    /**
     * Sends a GET to dmaNode.url with the bearer token from the previous step and parses the JSON
     * body into DMAResponse. Returns null on a non-success status.
     */
    private fun getMediaObjectObservable(authTokenData: AuthTokenData): Observable<DMAResponse> {
        return Observable.fromCallable(object : Callable<DMAResponse> {
            @Throws(IOException::class)
            override fun call(): DMAResponse? {
                val client = OkConnectionFactory.getCachedClient()
                val gson = Gson()
                val url: String = homeData!!.dmaNode.url
                Log.d("DMA_AUTH", "getMediaObjectObservable() called url : [$url]")
                val request: Request = Request.Builder().url(url)
                    .addHeader("Authorization", "Bearer " + authTokenData.accessToken)
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept-Language", "en-us")
                    .build()
                Log.v("DMA:RxNetworkCall", request.toString())
                val response = client.newCall(request).execute()
                return response.use {
                    if (response.isSuccessful) {
                        val body = response.body
                        // Gson reads straight from the stream, and use closes the response after
                        // parsing.
                        val reader: Reader? = body?.charStream()
                        gson.fromJson<DMAResponse>(reader, DMAResponse::class.java)
                    } else {
                        null
                    }
                }
            }
        })
    }

    private fun getPlaybackObservable(playbackUrl: String, dmaResponses: DMAResponse): Observable<PlaybackUrlData> {
        // The holder is passed in so the callable can store the chosen item and checkWifi and
        // toggle the overlays.
        return Observable.fromCallable(PlaybackCallable(this, dmaResponses, playbackUrl))
    }

    /**
     * True only when the active network is a mobile one. Wi-Fi or no active network gives false.
     */
    internal val isConnectedToMobileData: Boolean
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE
        }


}
