/*
 * Lazily held singleton that builds one OkHttp client and one Retrofit instance and exposes the
 * generated Api. initialize must run before getInstance. Otherwise the lateinit field throws
 * UninitializedPropertyAccessException. Calling initialize again replaces the instance with a
 * freshly built one.
 */
package nl.selvalia.elcid.requests

import android.content.Context

import java.util.concurrent.TimeUnit

import nl.selvalia.elcid.extensions.isBeta
import nl.selvalia.elcid.extensions.isDebug
import nl.selvalia.elcid.requests.converters.JsonConverterFactory
import nl.selvalia.elcid.requests.converters.StringConverterFactory
import nl.selvalia.elcid.requests.interceptors.LoggingInterceptor

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit

@Suppress("unused")
class RequestManager private constructor(val context: Context) {

    companion object {
        private lateinit var instance: RequestManager

        @Synchronized
        private fun setInstance(instance: RequestManager) {
            this.instance = instance
        }


        /**
         * Return a singleton.
         * It must be initialized before getting an instance; @see "initialize()"
         */
        @Synchronized
        fun getInstance(): RequestManager {
            return instance
        }


        /**
         * Initialize the singleton.
         */
        @Synchronized
        fun initialize(context: Context) {
            // The application context is stored so that the singleton does not keep an Activity
            // alive.
            this.setInstance(RequestManager(context.applicationContext))
        }


    }

    /**
     * Beta builds go to the staging host, and all other builds go to production.
     */
    private val baseUrl = if (isBeta()) "https://api-staging.festival.example/api/v1/" else "https://api.festival.example/api/v1/"
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit

    val api: Api

    init {

        // Connect, read and write each time out after 30 seconds.
        val okHttpBuilder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
        if (isDebug()) {
            // As a network interceptor it sees each request as it goes on the wire, including
            // redirects.
            okHttpBuilder.addNetworkInterceptor(LoggingInterceptor())
        }
        // With -Dapi.server=http://127.0.0.1:PORT every request, getQr's absolute one too, goes to
        // that server (stubs/apiserver) with its path and query kept.
        HttpUrl.parse(System.getProperty("api.server") ?: "")?.let { server ->
            okHttpBuilder.addInterceptor { chain ->
                val url = chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        // The client is built only after all interceptors are added, because later builder changes
        // would not reach it.
        okHttpClient = okHttpBuilder.build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(StringConverterFactory())
            .addConverterFactory(JsonConverterFactory())
            .client(okHttpClient)
            .build()

        // Creates a proxy that turns each annotated Api method into a Call on this Retrofit
        // instance.
        api = retrofit.create(Api::class.java)
    }


}
