/*
 * Fetches one news item by id and stores it in the default Realm. The constructor passes the id as
 * a string to the API call. handleSuccess parses the response's "data" object into a NewsItem,
 * upserts it in a single transaction, then reports through the optional callback.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.obj
import nl.selvalia.elcid.models.realm.NewsItem
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class NewsItemRequest(
    requestManager: RequestManager,
    newsItemId: Int
) : BaseRequest<JSONObject>(requestManager) {

    //  Request Callback
    interface Callback {
        fun onSuccess()
        fun onFailure()
    }

    // Bridges
    var callback: Callback? = null

    // Init
    init {
        createRequest(requestManager.api.getNewsItem(newsItemId.toString()))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        val data = response.body()

        // An empty body counts as success: nothing is stored and onSuccess still runs.
        if (data == null) {
            callback?.onSuccess()
            return
        }

        val realm = defaultRealm()

        try {
            val newsItemJson = data.obj("data")

            val newsItem = NewsItem()
            newsItem.parse(newsItemJson)

            realm.beginTransaction()
            realm.insertOrUpdate(newsItem)
            realm.commitTransaction()
            callback?.onSuccess()
        } catch (e: JSONException) {
            // A JSONException from reading "data" or from parse arises before beginTransaction, so
            // nothing has been written when onFailure runs.
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // The Realm is closed on every path, after the callback has already been invoked.
            realm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

}
