/*
 * Wraps a Retrofit call in a READY, RUNNING, DONE state. enqueue runs the call, and both Retrofit
 * callbacks are posted to the main thread. There, post lets an answer through only while the state
 * is not DONE. cancelRequest sets DONE first, so an answer already on its way is dropped.
 */
package nl.selvalia.elcid.requests.requests

import android.os.Handler
import android.os.Looper

import nl.selvalia.elcid.requests.RequestManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * One api call: a subclass creates it in init, the caller enqueues it, and the answer comes back
 * through handleSuccess or handleOnFailure on the main thread.
 */
abstract class BaseRequest<T>(val requestManager: RequestManager) {

    enum class State { READY, RUNNING, DONE }

    var state = State.READY
        private set

    /**
     * Set by createRequest; calling enqueue or cancelRequest before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var call: Call<T>

    // The answers are posted here, as Retrofit does on a phone, so handlers may use views and the
    // main thread's Realm.
    private val mainHandler = Handler(Looper.getMainLooper())

    protected fun createRequest(call: Call<T>) {
        this.call = call
    }

    /**
     * A Retrofit call runs only once, so a second enqueue on the same request fails.
     */
    fun enqueue() {
        state = State.RUNNING
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) = post {
                // An error status has no body to read, so it is a failure like a lost connection.
                if (isSuccessful(response)) handleSuccess(call, response) else handleOnFailure(call, HttpException(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) = post { handleOnFailure(call, t) }
        })
    }

    /**
     * A cancelled request calls back nothing, so a closed screen shows no error.
     */
    fun cancelRequest() {
        state = State.DONE
        // Retrofit reports the cancel through onFailure, which post drops because the state is
        // already DONE.
        call.cancel()
    }

    protected open fun isSuccessful(response: Response<T>) = response.isSuccessful

    private fun post(action: () -> Unit) {
        mainHandler.post {
            // DONE before the handler runs, so a handler may already start the next request.
            if (state != State.DONE) {
                state = State.DONE
                action()
            }
        }
    }

    abstract fun handleSuccess(call: Call<T>, response: Response<T>)

    abstract fun handleOnFailure(call: Call<T>, t: Throwable)
}
