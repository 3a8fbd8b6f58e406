/*
 * Shows a game's live video only when the device's location and network allow it, and a
 * call-to-action image for the box score. populate is handed parsed box-score data; for the NFL
 * live-video type it fetches the home index and, if fine location and GPS are available, registers
 * for GPS updates. Each location fix runs a chain of network calls on the io scheduler: home
 * index, auth token, media objects, then a playback POST. The result reaches the main thread,
 * where the player fragment is created the first time. homeData, mediaObjectsResponse, checkWifi
 * and listenerSet are written by background callables and read on the main thread, and
 * locationManager must be set in populate before any location check runs.
 */
package com.belravel.nba.mobile.gamestats.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.jalvilix.JalvilixFragmentKot
import com.belravel.integrations.jalvilix.model.AuthTokenData
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.home.dma.DMAPlayBody
import com.belravel.nba.mobile.home.dma.data.DMAResponse
import com.belravel.nba.mobile.home.dma.data.Item
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.eagles.R

import java.util.HashMap
import java.util.concurrent.Callable

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Loads box-score data of type 7 through GameLoadingFragment and listens for GPS fixes itself, so
 * the fragment is both the data consumer and the LocationListener passed to LocationManager.
 */
class LivePlayerFragment :
        GameLoadingFragment<BoxScoreData>(TYPE), LocationListener {

        /**
         * TAG and livePlayerLoading are static, so every instance of this fragment shares them.
         */
        companion object {

            @JvmStatic
            val TAG: String = LivePlayerFragment::class.java.simpleName
            /**
             * Passed to the superclass and matched in loadWithNode and populate, so only loads of
             * this type are handled here.
             */
            private const val TYPE = 7
            /**
             * Starts true and is cleared by populate once the home index has arrived, or at once
             * when the game has no NFL live video; it is never set back to true here.
             */
            @JvmStatic
            var livePlayerLoading = true

            /**
             * The game id goes under "ARG_GAME_ID", the key the loading superclass is expected to
             * read.
             */
            @JvmStatic
            fun newInstance(gameId: String): Fragment {
                val args = Bundle()
                args.putSerializable("ARG_GAME_ID", gameId)
                val fragment = LivePlayerFragment()
                fragment.arguments = args
                return fragment
            }
        }

        private lateinit var cta: ImageView
        /**
         * Both coordinates start at 0.0, and onLocationChanged overwrites them before each
         * playback chain, so the player receives the latest fix.
         */
        private var longitude: Double? = 0.0
        private var latitude: Double? = 0.0

        private lateinit var videoContainer: FrameLayout
        private lateinit var rootContainer: LinearLayout
        private lateinit var locationOverlay: TextView
        private lateinit var cellularOverlay: TextView
        private lateinit var jalvilixPlayerContainer: LinearLayout
        /**
         * Held so it can be created once, stopped and removed; null means no player is attached.
         */
        private var jalvilixFragment: JalvilixFragmentKot? = null
        private var locationManager: LocationManager? = null
        /**
         * True while GPS updates are registered, which keeps setLocationListener from registering
         * twice.
         */
        private var listenerSet = false
        private var sessionDmaCode: String? = null
        /**
         * Set by getPlaybackObservable when the chosen item matches the configured cellular game
         * category and network; from then on setLocationListener first requires a mobile-data
         * connection.
         */
        private var checkWifi = false

        /**
         * Written on the io thread by getHomeIndexObservable and read by the other calls in the
         * chain, so the home index must load before those calls run.
         */
        var homeData: HomeData? = null
        /**
         * The media item picked by getPlaybackObservable; onNext reads its ids, title and networks
         * to build the player.
         */
        var mediaObjectsResponse: Item? = null

        /**
         * Only binds the views; visibility is decided later in populate once data has loaded.
         */
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view: View = inflater.inflate(R.layout.live_player_fragment_layout, container, false)
            rootContainer = view.findViewById<LinearLayout>(R.id.root)
            videoContainer = view.findViewById(R.id.video_container)
            jalvilixPlayerContainer = view.findViewById(R.id.jalvilix_player_fragment)
            locationOverlay = view.findViewById(R.id.location_overlay)
            cellularOverlay = view.findViewById(R.id.cellular_overlay)
            cta = view.findViewById(R.id.cta)
            return view
        }

        /**
         * Any other type is ignored, so setData only ever receives BoxScoreData built from the
         * node.
         */
        override fun loadWithNode(type: Int, node: Node?) {
            when (type) {
                TYPE -> setData(BoxScoreData(node))
            }
        }

        /**
         * Runs after the superclass has loaded the box score; the live-video branch and the
         * call-to-action branch run independently of each other.
         */
        override fun populate(type: Int) {
            super.populate(type)

            when (type) {
                TYPE -> {
                    val data = this.data
                    if (data.liveVideoType == BoxScoreData.LiveVideoType.NFL) {
                        // locationManager is assigned here before isLocationGranted runs, because
                        // that check dereferences it with !!.
                        locationManager =
                            context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // In preview mode the home path gets a "/preview" suffix, the same as in
                        // populateJalvilixPlayer.
                        getHomeIndexObservable(Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME) + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<HomeData>() {
                                // Failures are only logged, so the video container stays as it was
                                // and livePlayerLoading stays true.
                                override fun onCompleted() {}
                                override fun onError(e: Throwable) {
                                    DLog.v("DMA:RxNetworkCall", "ERROR")
                                }

                                // The home data parameter is not stored here, because
                                // getHomeIndexObservable has already stored the response in the
                                // homeData field.
                                override fun onNext(homeData: HomeData) {

                                    videoContainer.setVisibility(View.VISIBLE)
                                    livePlayerLoading = false
                                    // With permission and GPS enabled, the overlay is hidden and
                                    // updates are registered; otherwise any existing player is
                                    // torn down and the location overlay explains why.
                                    if (isLocationGranted()) {
                                        locationOverlay.setVisibility(View.GONE)
                                        setLocationListener()
                                    } else {
                                        hideJalvilixFragment()
                                        locationOverlay.setVisibility(View.VISIBLE)
                                    }
                                }
                            })
                    } else {
                        // Games without NFL live video hide the whole root layout and release any
                        // player left from an earlier populate.
                        livePlayerLoading = false
                        rootContainer.setVisibility(View.GONE)
                        jalvilixFragment?.stopPlayback()
                        jalvilixFragment = null
                    }

                    // An empty image URL hides the button; otherwise Picasso loads the image and a
                    // tap resolves the configured URL through YCUrlResolver.
                    if (data.cta.imageUrl.isNotEmpty()) {
                        cta.setVisibility(View.VISIBLE)
                        Picasso.get().load(data.cta.getImageUrl()).into(cta)
                        cta.setContentDescription(data.cta.getAltText())
                        cta.setOnClickListener(View.OnClickListener {
                            YCUrlResolver.get().resolveUrl(data.cta.getUrl(), context)
                        })
                    } else {
                        cta.setVisibility(View.GONE)
                    }


                }
            }
        }

        /**
         * Hides the player container and, if a player exists, removes it through the activity's
         * support fragment manager and stops playback; the activity must still be attached because
         * of the !!.
         */
        fun hideJalvilixFragment() {
            jalvilixPlayerContainer.setVisibility(View.GONE)
            if (jalvilixFragment != null) {
                val transaction: FragmentTransaction =
                    activity!!.getSupportFragmentManager().beginTransaction()
                transaction.remove(jalvilixFragment!!).commit()
                jalvilixFragment?.stopPlayback()
                jalvilixFragment = null
            }
        }

        /**
         * Called from populate once the home index has arrived; the mobile-data gate runs before
         * registration, so a cellular-only game never restarts location updates while off mobile
         * data.
         */
        private fun setLocationListener() {

            // When the last chosen item required mobile data and the device is not on it, the
            // cellular overlay is shown, the player is removed and GPS updates are stopped.
            if (checkWifi) {
                if (!isConnectedToMobileData()) {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            cellularOverlay.visibility = View.VISIBLE
                            hideJalvilixFragment()
                            locationManager?.removeUpdates(this@LivePlayerFragment)
                        }
                    })
                    return
                } else {
                    // Back on mobile data, the flags are reset so the block below registers the
                    // updates again and the player container becomes visible.
                    listenerSet = false
                    checkWifi = false
                    cellularOverlay.visibility = View.GONE
                    jalvilixPlayerContainer.setVisibility(View.VISIBLE)
                }
            }

            if (!listenerSet && isLocationGranted()) {
                // Any earlier registration of this listener is removed first, so one listener is
                // never registered twice.
                locationManager?.removeUpdates(this)
                locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    15000,
                    10f,
                    this
                )
                listenerSet = true
            }
        }

        /**
         * True only when fine-location permission is granted and the GPS provider is enabled, for
         * example a granted permission with GPS switched off gives false; context and
         * locationManager must both be non-null.
         */
        private fun isLocationGranted(): Boolean {
            return (ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
                    == PackageManager.PERMISSION_GRANTED
                    && locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER))
        }

        /**
         * Every update reruns the whole four-call chain. Updates arrive at most every 15 s or 10 m
         * of movement. The player itself is created only once per view, by the null check in
         * onNext.
         */
        override fun onLocationChanged(location: Location) {
            longitude = location.longitude
            latitude = location.latitude
            populateJalvilixPlayer()
        }

        /**
         * Returns at once when the fragment is detached. Each call starts a fresh chain; the chain
         * creates a player only when none exists yet.
         */
        private fun populateJalvilixPlayer() {
            if (activity == null) {
                return
            }

            val homeUrl =
                Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME) + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""
            // The sign-on server URL and the auth-token path are joined without a separator, then
            // authTokenQuery adds the application id as the only query parameter.
            val dmaAuthUrl =
                context?.resources?.getString(R.string.signon_server_url) + context?.resources
                    ?.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN)
            val authTokenQuery =
                "?application=" + Config.APP_ID
            // Read before the chain starts, so it comes from the homeData stored by the earlier
            // home-index load.
            val dmaUrl = homeData!!.dmaNode.playbackUrl

            /**
             * DMA authentication and Jalvilix player workflow
             *
             *
             * 1. Home-index call to get the DMA media object url and the playback url
             * 2. DMA-auth call with get params {application=AppID} to get the access token
             * 3. Media object call with the header {Authorization ( Key ) , Bearer access_token ( Value ) },
             *    picking the item of the current game
             * 4. Playback POST call to the playback url + {externalId}, then the Jalvilix player is shown
             */
            getHomeIndexObservable(homeUrl)
                .flatMap<AuthTokenData>(object : Func1<HomeData?, Observable<AuthTokenData>> {
                    // The fresh home index is ignored here; getHomeIndexObservable has already
                    // stored it in homeData for the next steps.
                    override fun call(homeIndex: HomeData?): Observable<AuthTokenData> {
                        return getAuthTokenObservable(dmaAuthUrl + authTokenQuery)
                    }
                }) // DMA-auth
                .flatMap<DMAResponse>(object : Func1<AuthTokenData?, Observable<DMAResponse>> {
                    override fun call(authTokenData: AuthTokenData?): Observable<DMAResponse> {
                        // The token from the previous step is needed for the Bearer header of the
                        // media-object request.
                        return getMediaObjectObservable(authTokenData!!)
                    }
                }).flatMap<PlaybackUrlData>(object :
                    Func1<DMAResponse?, Observable<PlaybackUrlData>> {
                    override fun call(dmaResponses: DMAResponse?): Observable<PlaybackUrlData> {
                        // The playback URL was captured when the chain was built, while the item
                        // is chosen inside the call from the media-object response.
                        return getPlaybackObservable(dmaUrl, dmaResponses!!)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PlaybackUrlData>() {
                    // An error in any of the four steps ends the chain here, and it is only
                    // logged.
                    override fun onError(e: Throwable) {
                        DLog.v("DMA:RxNetworkCall", "ERROR")
                    }

                    // mediaObjectsResponse was set on the io thread before this emission, so it
                    // holds the item that produced this playback response.
                    override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                        Log.v("Jalvilix", playbackUrlResponse.toString())
                        // Initialize Fragment
                        if (jalvilixFragment == null) {
                            // The host activity must be a YinzMenuActivity because of the cast
                            // that supplies the analytics string; the first network of the item
                            // and the current DMA code are passed along with the coordinates.
                            jalvilixFragment = JalvilixFragmentKot.newInstance(
                                context, mediaObjectsResponse!!.mcpPlaybackId, activity!!.resources.getString(
                                    R.string.nielsen_app_id
                                ), activity!!.resources.getString(io.rover.sdk.R.string.app_name), DMAManager.getDMACode(),
                                    mediaObjectsResponse?.title,mediaObjectsResponse?.gameId ,mediaObjectsResponse?.networks?.get(0),
                                    mediaObjectsResponse?.hostNetwork, latitude, longitude,
                                activity!!.resources.getString(R.string.adobe_site_name),
                                    (activity as YinzMenuActivity).analyticsMajorString,
                                    activity!!.resources.getString(R.string.adobe_launch_code_prod), playbackUrlResponse)

                            // The container is made visible before the transaction, because
                            // hideJalvilixFragment may have hidden it earlier.
                            jalvilixPlayerContainer.setVisibility(View.VISIBLE)

                            // If the activity has gone, the method returns without committing the
                            // transaction.
                            val transaction: FragmentTransaction =
                                (activity?.supportFragmentManager?.beginTransaction())
                                    ?: return
                            transaction.replace(R.id.jalvilix_player_fragment, jalvilixFragment!!)
                            transaction.commit()
                        }
                    }

                    override fun onCompleted() {}
                })
        }

        /**
         * Emits the parsed home index, or null when the HTTP status is not successful; the
         * blocking call runs on whatever scheduler the caller subscribes on.
         */
        private fun getHomeIndexObservable(homeIndexUrl: String?): Observable<HomeData> {
            return Observable.fromCallable(object : Callable<HomeData> {
                override fun call(): HomeData? {
                    // The shared cached OkHttp client is reused by every call in this class.
                    val client = OkConnectionFactory.getCachedClient()
                    // Geo parameters are merged into a copy of the default parameters so the
                    // request carries location query values.
                    val urlParameters = HashMap(ConnectionFactory.DEFAULT_PARAMETERS)
                    urlParameters.putAll(ConnectionFactory.getGeoParameters())
                    val homeIndexUrlWithParams = ConnectionFactory.addQueryParameters(
                        homeIndexUrl,
                        urlParameters
                    )
                    val request: Request = Request.Builder()
                        .url(homeIndexUrlWithParams)
                        .headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders())
                        .build()
                    Log.v("DMA:RxNetworkCall", request.toString())
                    val response: Response = client.newCall(request).execute()
                    // use closes the response, and with it the body, even when parsing throws.
                    response.use {
                        if (response.isSuccessful) {
                            // Stored in the field as a side effect, so later steps and
                            // setOverlayData read it without it being passed along.
                            homeData = HomeData(NodeFactory.nodeFromString(response.body?.string()))
                            // Overlay texts are updated from the home index each time it loads,
                            // before either overlay is shown.
                            setOverlayData()
                            return homeData
                        }
                    }
                    // Reached only for an unsuccessful status.
                    return null
                }
            })
        }

        /**
         * Posts to the UI thread because the caller runs on an io thread; a detached fragment
         * skips the update.
         */
        private fun setOverlayData() {
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    if (homeData != null) {
                        locationOverlay.setText(homeData?.dmaNode?.locationOverlay?.message)
                        cellularOverlay.setText(homeData?.dmaNode?.cellularOverlay?.message)
                    }
                }
            })

        }

        /**
         * Builds the same default and geo query parameters as the home-index call; on success the
         * token is parsed from the XML body.
         */
        private fun getAuthTokenObservable(authTokenUrl: String): Observable<AuthTokenData> {
            return Observable.fromCallable(object : Callable<AuthTokenData> {
                override fun call(): AuthTokenData? {
                    var authTokenData: AuthTokenData? = null
                    val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                    val urlParameters = HashMap(ConnectionFactory.DEFAULT_PARAMETERS)
                    urlParameters.putAll(ConnectionFactory.getGeoParameters())
                    val signonServiceUrlWithParams =
                        ConnectionFactory.addQueryParameters(authTokenUrl, urlParameters)
                    val request: Request = Request.Builder()
                        .url(signonServiceUrlWithParams)
                        .headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders())
                        .build()
                    Log.v("DMA:RxNetworkCall", request.toString())
                    val response: Response = client.newCall(request).execute()
                    response.use {
                        if (response.isSuccessful) {
                            authTokenData = AuthTokenData(NodeFactory.nodeFromString(response.body?.string()))
                            // The token is stored in DMAManager and then read back, so the value
                            // returned is whatever DMAManager holds; the playback POST later reads
                            // its Bearer token from DMAManager as well.
                            DMAManager.setAuthToken(authTokenData)
                            authTokenData = DMAManager.getAuthToken()
                        }
                    }
                    // Null when the status is unsuccessful.
                    return authTokenData
                }
            })
        }

        /**
         * Sends a GET to the media-object URL from the home index with the Bearer token from the
         * previous step, and parses the JSON body into DMAResponse with Gson.
         */
        private fun getMediaObjectObservable(authTokenData: AuthTokenData): Observable<DMAResponse> {
            return Observable.fromCallable(object : Callable<DMAResponse> {
                override fun call(): DMAResponse? {
                    var dmaResponses: DMAResponse? = null
                    val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                    val gson = Gson()
                    // Requires homeData to be loaded; the URL comes from it and not from a
                    // parameter.
                    val dmaUrl = homeData!!.dmaNode.url
                    Log.d("DMA_AUTH", "getMediaObjectObservable() called url : [$dmaUrl]")
                    val request = Request.Builder()
                        .url(dmaUrl)
                        .addHeader("Authorization", "Bearer " + authTokenData.getAccessToken())
                        .addHeader("Accept", "*/*")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept-Language", "en-us")
                        .build()
                    Log.v("DMA:RxNetworkCall", request.toString())
                    val response: Response = client.newCall(request).execute()
                    response.use {
                        if (response.isSuccessful) {
                            val body: ResponseBody? = response.body
                            dmaResponses = gson.fromJson(body?.charStream(), DMAResponse::class.java)
                        }
                    }
                    // Null for an unsuccessful status, which the next step dereferences with !!.
                    return dmaResponses
                }
            })
        }

        /**
         * Chooses the media item for the current game, applies the mobile-data rule, then POSTs
         * the play request for that item.
         */
        private fun getPlaybackObservable(
            playbackUrl: String,
            dmaResponses: DMAResponse
        ): Observable<PlaybackUrlData> {

            return Observable.fromCallable(object : Callable<PlaybackUrlData> {
                override fun call(): PlaybackUrlData? {
                    var playbackUrlData: PlaybackUrlData? = null
                    val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                    val gson = Gson()
                    var item: Item? = null
                    // An item must match the current game id, pass the DMA code and country code
                    // checks, and have networks among the allowed ones; the loop does not stop
                    // early, so with two matching items the later one is kept.
                    for (cItem in dmaResponses.items) {
                        if (cItem.getGameId() == homeData?.dmaNode?.currentGameShieldId) {
                            if (DMAManager.checkDMACode(cItem.dmaCodes)) {
                                if (DMAManager.checkCountryCode(cItem.countryCodes)) {
                                    if (DMAManager.checkNetworks(
                                            cItem.networks,
                                            homeData?.dmaNode?.allowedNetworks
                                        )
                                    ) {
                                        item = cItem
                                    }
                                }
                            }
                        }
                    }
                    // Stored even when null, so no item from an earlier run is kept after a miss.
                    mediaObjectsResponse = item
                    // With no match the video container is hidden and no POST is sent.
                    if (item == null) {
                        DLog.v("Jalvilix", "Game ID not found in media objects")
                        // Views may only be touched on the main thread
                        activity?.runOnUiThread { videoContainer.visibility = View.GONE }
                        return playbackUrlData
                    }

                    // When both the game category and the first network equal the configured
                    // cellular values, playback is allowed only over mobile data, for example a
                    // matching item on Wi-Fi shows the cellular overlay and gets no playback call.
                    if (mediaObjectsResponse?.gameCategory == homeData?.dmaNode?.cellularGameCategory &&
                        mediaObjectsResponse!!.networks[0] == homeData?.dmaNode?.cellularNetworkChannel
                    ) {
                        // Stays set so that setLocationListener applies the same mobile-data check
                        // when populate runs again.
                        checkWifi = true
                        if (!isConnectedToMobileData()) {
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    cellularOverlay.visibility = View.VISIBLE
                                    hideJalvilixFragment()
                                }
                            })
                            return null
                        }
                    } else {
                        checkWifi = false
                    }

                    // The external id is appended directly, so a playback URL ending in "P/" and
                    // an id "E" give "P/E"; the URL must already end with its separator.
                    val url: String = playbackUrl + item.externalId
                    val dmaPlayBody = DMAPlayBody()
                    dmaPlayBody.setClubName(context?.resources?.getString(io.rover.sdk.R.string.app_name))
                    dmaPlayBody.setHostNetwork(mediaObjectsResponse?.hostNetwork)
                    dmaPlayBody.setEncoder(item.mcpPlaybackId)
                    // The body carries the club name, the host network and the item's playback id
                    // as the encoder, serialized to JSON.
                    val requestBody = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                        Gson().toJson(dmaPlayBody)
                    )

                    val request = Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer " + DMAManager.getAuthToken().accessToken)
                        .addHeader("Accept", "*/*")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept-Language", "en-us")
                        .post(requestBody)
                        .build()

                    Log.v("DMA:RxNetworkCall", request.toString())
                    val response: Response = client.newCall(request).execute()
                    response.use {
                        if (response.isSuccessful) {
                            val body: ResponseBody? = response.body
                            playbackUrlData =
                                gson.fromJson(body?.charStream(), PlaybackUrlData::class.java)
                        }
                    }
                    // Null unless the POST returned a successful status.
                    return playbackUrlData
                }
            })
        }

        /**
         * True only when an active network exists and its type is mobile; Wi-Fi or no connection
         * gives false.
         */
        internal fun isConnectedToMobileData(): Boolean {
            val cm = context
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return (activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
        }

        /**
         * Provider status changes are not used.
         */
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onDestroyView() {
            // Location updates are stopped with the views, because callbacks touch view fields and
            // restart network calls. listenerSet and the player are cleared so the next view
            // registers the updates and creates its own player again.
            locationManager?.removeUpdates(this)
            // Clearing listenerSet lets setLocationListener register again for the next view.
            listenerSet = false
            jalvilixFragment?.stopPlayback()
            jalvilixFragment = null
            super.onDestroyView()
        }

        /**
         * The box-score loading path is used, so this fragment loads the same data as the
         * box-score screen and reads only its live-video and call-to-action fields.
         */
        override fun getLoadingPath(): Int {
            return R.string.LOADING_PATH_GAMESTATS_BOXSCORE
        }
    }
