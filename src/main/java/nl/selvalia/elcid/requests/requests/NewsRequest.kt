/*
 * Synchronises the stored set of news items with the server. The inherited modifiedSince value
 * goes into the list call, and NotModifiedRequest handles each response before this class parses
 * it. Inside one Realm transaction, each parsed item is upserted and every stored item missing
 * from the response is deleted. Unlike the info list, no sort position is assigned.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.models.realm.NewsItem
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class NewsRequest(
    requestManager: RequestManager
) : NotModifiedRequest<JSONObject>(Modified.NEWS, requestManager) {

    //  Request Callback
    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    // Bridges
    var callback: Callback? = null

    // Init
    init {
        createRequest(requestManager.api.getNewsList(modifiedSince))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        val data = response.body()

        if (data == null) {
            callback?.onSuccess(false)
            return
        }

        val realm = defaultRealm()

        try {
            val newsItemsJson = data.arrayNull("data")

            newsItemsJson ?.let {
                val foundNewsItemsIds = ArrayList<Int>()

                realm.beginTransaction()

                for (index in 0 until newsItemsJson.length()) {
                    // Entries that are not JSON objects are skipped.
                    val newsItemJson = newsItemsJson.optJSONObject(index) ?: continue

                    try {
                        val newsItem = NewsItem()
                        newsItem.parse(newsItemJson)

                        realm.insertOrUpdate(newsItem)
                        foundNewsItemsIds.add(newsItem.id)
                    } catch (e: JSONException) {
                        // A failing entry is only logged. Its id is not recorded, so any stored
                        // copy of it is deleted below.
                        e.printStackTrace()
                    }
                }

                if (foundNewsItemsIds .isNotEmpty()) {
                    // Removes stored items whose id is absent from the response. For example,
                    // stored ids 4, 5, 6 with received ids 5, 6 deletes item 4.
                    val newsItemsToDelete = realm.where(NewsItem::class.java).not().`in`("id", foundNewsItemsIds.toTypedArray())
                    newsItemsToDelete.findAll().deleteAllFromRealm()
                } else {
                    // If no item parsed, because the array was empty or every entry failed, all
                    // stored news items are removed.
                    val newsItemsToDelete = realm.where(NewsItem::class.java)
                    newsItemsToDelete.findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // True only when a "data" array was present. Without it nothing is changed and false
            // is reported, as for an empty body.
            callback?.onSuccess(newsItemsJson != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            realm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }
}
