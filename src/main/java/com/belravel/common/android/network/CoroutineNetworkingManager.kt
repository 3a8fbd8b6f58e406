/*
 * Configures one HTTP request and runs it on the IO dispatcher, turning the response bytes into a
 * Node or into an instance of a caller-supplied class. The Builder collects the settings, with
 * defaults of GET, 30000 for both timeouts, and both parameter flags and download on. build()
 * hands the Builder to the private constructor, which copies each value once. Both fetch methods
 * get a Connection from ConnectionFactory, parse its data with NodeFactory, and log the url. They
 * return null on an unsuccessful response or any exception. Only the Node-returning fetch uses the
 * JSON body, and only for POST.
 */
package com.belravel.common.android.network

import android.util.Log
import com.belravel.common.android.network.ConnectionFactory.RequestMethod
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val TAG = "CoroutineNetworkManager"

/**
 * Networking manager class that holds a series of parameters for making a request
 * and fetches response in kotlin coroutine suspend functions.
 */
class CoroutineNetworkingManager private constructor(builder: Builder) {
    private var url: String
    private var requestMethod: RequestMethod
    private var data: ByteArray? = null
    private var headers: Map<String, String>? = null
    private var parameters: Map<String, String>? = null
    private var addDefaultParameters: Boolean = true
    private var addGeoParameters: Boolean = true
    private var download: Boolean = true
    private var connectTimeOut: Int
    private var readTimeOut: Int
    private var postJsonBody: JSONObject? = null

    /**
     * Values are read from the builder only here, so setters called on the same Builder after
     * build() leave this manager unchanged. The maps, byte array and JSONObject are assigned by
     * reference.
     */
    init {
        url = builder.url
        requestMethod = builder.getRequestMethod()
        data = builder.getData()
        headers = builder.getHeaders()
        parameters = builder.getParameters()
        addDefaultParameters = builder.defaultParamatersSet()
        addGeoParameters = builder.geoParamatersSet()
        download = builder.download()
        connectTimeOut = builder.getConnectTimeOut()
        readTimeOut = builder.getReadTimeOut()
        postJsonBody = builder.getPostJsonBodyObject()
    }

    /**
     * Fetch a response from the url and map it as a [T]
     */
    suspend fun <T> fetchDataFromUrl(dataModel: Class<T>): T? {
        // withContext suspends the caller while the blocking connection and parsing run on an IO
        // thread, and the lambda's value becomes the function's result.
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Loading data from:" + this@CoroutineNetworkingManager.url)
                // This overload always takes the full-parameter path, so a postJsonBody set on the
                // Builder is ignored here even for POST.
                val connection = ConnectionFactory.getConnection(url, requestMethod, data, headers, parameters, addDefaultParameters, addGeoParameters, download, connectTimeOut, readTimeOut)
                if (connection.successfulResponse()) {
                    val dataNode= NodeFactory.nodeFromBytes(connection.data)
                    // Reflection needs dataModel to have a public constructor taking exactly one
                    // Node. For a class declared as Foo(node: Node) this succeeds, but a class
                    // with only a no-argument constructor makes getConstructor throw. The catch
                    // below turns that into a null result.
                    return@withContext dataModel.getConstructor(Node::class.java).newInstance(dataNode)
                } else {
                    Log.w(TAG, "Failed to fetch data from: $url")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "Failed to fetch data from: $url")
            }
            return@withContext null
        }
    }

    /**
     * Fetch a response from the url and map it as a [Node]
     */
    suspend fun fetchDataFromUrl() : Node? {
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Loading data from:" + this@CoroutineNetworkingManager.url)
                // Both conditions must hold for the two-argument connection, which is given no
                // headers, parameters, flags or timeouts. A POST with a body set takes that path.
                // A GET with a body set, or a POST without one, falls through to the full call and
                // any body is unused.
                val connection: Connection = if (this@CoroutineNetworkingManager.postJsonBody != null && this@CoroutineNetworkingManager.requestMethod == ConnectionFactory.RequestMethod.POST) {
                    ConnectionFactory.getConnection(url, postJsonBody)
                } else {
                    ConnectionFactory.getConnection(url, requestMethod, data, headers, parameters, addDefaultParameters, addGeoParameters, download, connectTimeOut, readTimeOut)
                }
                if (connection.successfulResponse()) {
                    return@withContext NodeFactory.nodeFromBytes(connection.data)
                } else {
                    Log.w(TAG, "Failed to fetch data from: $url")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "Failed to fetch data from: $url")
            }
            return@withContext null
        }
    }

    /**
     * The url is fixed when the Builder is created, and each setter overwrites its field.
     */
    class Builder(val url: String) {
        private var requestMethod: RequestMethod = RequestMethod.GET
        private var data: ByteArray? = null
        private var headers: Map<String, String>? = null
        private var parameters: Map<String, String>? = null
        private var addDefaultParameters: Boolean = true
        private var addGeoParameters: Boolean = true
        private var download: Boolean = true
        private var connectTimeOut: Int = 30000
        private var readTimeOut: Int = 30000
        private var postJsonBody: JSONObject? = null

        fun getRequestMethod() = requestMethod

        fun getPostJsonBodyObject() = postJsonBody

        fun setPostJsonBodyObject(postJsonBody: JSONObject?): Builder {
            this.postJsonBody = postJsonBody
            return this
        }

        fun setRequestMethod(method: RequestMethod): Builder {
            this.requestMethod = method
            return this
        }

        fun getHeaders() = headers

        /**
         * Assigning replaces any earlier map instead of merging into it.
         */
        fun setAdditionalHeaders(additionalHeaders: Map<String, String>): Builder {
            this.headers = additionalHeaders
            return this
        }

        fun getData() = data

        /**
         * Unlike the other setters this returns Unit, so it cannot be chained and must be called
         * as its own statement.
         */
        fun setData(data: ByteArray?) {
            this.data = data
        }

        fun getParameters() = parameters


        fun setParameters(params: Map<String, String>): Builder {
            this.parameters = params
            return this
        }

        fun defaultParamatersSet() = addDefaultParameters

        fun setDefaultParamaters(addDefaultParameters: Boolean): Builder {
            this.addDefaultParameters = addDefaultParameters
            return this
        }

        fun geoParamatersSet() = addGeoParameters

        fun setGeoParamaters(addGeoParameters: Boolean): Builder {
            this.addGeoParameters = addGeoParameters
            return this
        }

        fun download() = download

        fun setDownload(download: Boolean): Builder {
            this.download = download
            return this
        }

        fun getConnectTimeOut() = connectTimeOut

        fun setConnectTimeOut(connectTimeOut: Int): Builder {
            this.connectTimeOut = connectTimeOut
            return this
        }

        fun getReadTimeOut() = readTimeOut

        fun setReadTimeOut(readTimeOut: Int): Builder {
            this.readTimeOut = readTimeOut
            return this
        }

        /**
         * Each call creates a new manager from the Builder's current values.
         */
        fun build(): CoroutineNetworkingManager = CoroutineNetworkingManager(this)
    }

}
