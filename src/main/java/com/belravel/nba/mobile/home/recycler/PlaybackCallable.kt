/*
 * Chooses the media item for the current game and requests its playback URL. It scans the
 * DMAResponse items, stores the match on the holder, and hides the card if nothing matches. A game
 * whose category and first network match the cellular-only settings sets checkWifi, and off mobile
 * data it shows the cellular overlay and stops. Otherwise it POSTs a JSON body to the playback URL
 * plus the item's external id and parses the PlaybackUrlData response.
 */
package com.belravel.nba.mobile.home.recycler

import android.app.Activity
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.util.DLog
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.home.dma.DMAPlayBody
import com.belravel.nba.mobile.home.dma.data.DMAResponse
import com.belravel.nba.mobile.home.dma.data.Item

import java.io.IOException
import java.util.concurrent.Callable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

internal class PlaybackCallable(private val holder: NFLLiveStreamViewHolder, private val dmaResponses: DMAResponse,
                                private val playbackUrl: String) : Callable<PlaybackUrlData> {
    @Throws(IOException::class)
    override fun call(): PlaybackUrlData? {
        val client = OkConnectionFactory.getCachedClient()
        val gson = Gson()
        var item: Item? = null
        // There is no break, so when several items match the last one wins. An empty list leaves
        // item null.
        for (it in dmaResponses.items) {
            if (it.gameId == holder.homeData?.dmaNode?.currentGameShieldId
                && DMAManager.checkDMACode(it.dmaCodes)
                && DMAManager.checkCountryCode(it.countryCodes)
                && DMAManager.checkNetworks(it.networks, holder.homeData?.dmaNode?.allowedNetworks)) {
                item = it
            }
        }
        // The stored item is read later by the fragment construction in the view holder.
        holder.mediaObjectsResponse = item
        if (item == null) {
            DLog.v("Jalvilix", "Game ID not found in media objects")
            (holder.context as Activity).runOnUiThread {
                holder.rootContainer.visibility = View.GONE
            }
            return null
        } else if (holder.mediaObjectsResponse?.gameCategory == holder.homeData?.dmaNode?.cellularGameCategory && holder.mediaObjectsResponse!!.networks.get(
                0) == holder.homeData?.dmaNode?.cellularNetworkChannel
        ) {
            // This game on this channel may only be played over mobile data
            holder.checkWifi = true
            if (!holder.isConnectedToMobileData) {
                (holder.context as Activity).runOnUiThread {
                    holder.cellularOverlay.visibility = View.VISIBLE
                    holder.hideJalvilixFragment()
                }
                return null
            }
        } else {
            // Cleared so setLocationListener no longer checks the connection before registering.
            holder.checkWifi = false
        }
        // The id is appended directly: a playbackUrl ending in "/play/" with externalId "abc"
        // gives ".../play/abc".
        val url = playbackUrl + item.externalId
        val body = DMAPlayBody()
        body.setClubName(holder.context.resources.getString(io.rover.sdk.R.string.app_name))
        body.setHostNetwork(holder.mediaObjectsResponse?.hostNetwork)
        body.setEncoder(item.mcpPlaybackId)
        val json = Gson().toJson(body)
        val requestBody =
            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json)

        // The token was stored in DMAManager by AuthTokenCallable earlier in the same chain.
        val request = Request.Builder().url(url)
            .addHeader("Authorization",
                "Bearer " + DMAManager.getAuthToken()!!.accessToken)
            .addHeader("Accept", "*/*")
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept-Language", "en-us")
            .post(requestBody)
            .build()

        Log.v("DMA:RxNetworkCall", request.toString())
        val response = client.newCall(request).execute()
        // A non-success status returns null, and use closes the response either way.
        return response.use {
            if (response.isSuccessful) {
                val responseBody = response.body
                gson.fromJson(responseBody?.charStream(), PlaybackUrlData::class.java)
            } else {
                null
            }
        }
    }

}
