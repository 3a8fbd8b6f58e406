/*
 * Fetches an auth token by copying the default query parameters, adding the geo parameters and
 * sending a GET with the default headers. A successful XML body is parsed into AuthTokenData and
 * stored in DMAManager, and the value DMAManager then holds is returned. A non-success status
 * returns null.
 */
package com.belravel.nba.mobile.home.recycler

import android.util.Log

import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.jalvilix.model.AuthTokenData
import com.belravel.nba.mobile.home.dma.DMAManager

import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Callable

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request

internal class AuthTokenCallable(private val authTokenUrl: String) : Callable<AuthTokenData> {
    @Throws(IOException::class)
    override fun call(): AuthTokenData? {
        val client = OkConnectionFactory.getCachedClient()
        // Geo parameters are added to a copy of the shared default parameter map
        val params = HashMap(ConnectionFactory.DEFAULT_PARAMETERS)
        params.putAll(ConnectionFactory.getGeoParameters())
        val url = ConnectionFactory.addQueryParameters(authTokenUrl, params)
        val request = Request.Builder().url(url!!).headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders()).build()

        Log.v("DMA:RxNetworkCall", request.toString())
        val response = client.newCall(request).execute()
        // use closes the response on both branches, including when parsing throws.
        return response.use {
            if (response.isSuccessful) {
                val body = response.body
                val xml = body?.string()
                val node = NodeFactory.nodeFromString(xml)
                // The token is stored and then read back, so the later playback POST in
                // PlaybackCallable sends this same token from DMAManager.
                DMAManager.setAuthToken(AuthTokenData(node))
                DMAManager.getAuthToken()
            } else {
                null
            }
        }
    }
}
