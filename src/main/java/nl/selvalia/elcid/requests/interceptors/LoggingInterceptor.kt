/*
 * An OkHttp interceptor that logs through logd before and after passing the request down the
 * chain.
 */
package nl.selvalia.elcid.requests.interceptors

import nl.selvalia.elcid.extensions.logd

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request line and the status line of its answer.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logd("--> ${request.method()} ${request.url()}")
        // If proceed throws, the exception goes to the caller and only the request line has been
        // logged.
        val response = chain.proceed(request)
        logd("<-- ${response.code()} ${response.message()} ${request.url()}")
        return response
    }
}
