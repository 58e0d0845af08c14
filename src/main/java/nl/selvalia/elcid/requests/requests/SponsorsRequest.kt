/*
 * Fetches the sponsor list through a request that passes a modifiedSince value for
 * Modified.SPONSORS, and replaces the locally stored sponsors with the response. handleSuccess
 * first lets the superclass handle the response, then upserts each parsed sponsor and deletes any
 * not in the response, inside one Realm transaction. The callback's flag tells whether data
 * arrived: false for a missing body or a missing data array, true when the store was rewritten.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.models.realm.Sponsor
import nl.selvalia.elcid.requests.RequestManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class SponsorsRequest(requestManager: RequestManager): NotModifiedRequest<JSONObject>(Modified.SPONSORS, requestManager) {

    init {
        createRequest(requestManager.api.getSponsors(modifiedSince))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        // The superclass runs before any body check, so it sees every successful response,
        // including ones with no body.
        super.handleSuccess(call, response)
        val json = response.body()
        // A missing body is reported as success with isModified false, and nothing in the store
        // changes.
        if (json == null) {
            callback?.onSuccess(false)
            return
        }
        val realm = defaultRealm()
        try {
            val data = json.arrayNull("data")
            // Without a data array nothing is written or deleted, so the stored sponsors stay as
            // they were.
            data?.let {
                val ids = mutableListOf<Int>()
                realm.beginTransaction()
                for (i in 0 until data.length()) {
                    val dataJsonObject = data.optJSONObject(i)
                    if (dataJsonObject != null) {
                        try {
                            val newItem = Sponsor()
                            newItem.parse(dataJsonObject)
                            realm.insertOrUpdate(newItem)
                            ids.add(newItem.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                // Only ids parsed from this response survive, so an array with no parseable
                // sponsors empties the Sponsor table.
                val idsArray = ids.toTypedArray()
                if (idsArray.isNotEmpty()) {
                    realm.where(Sponsor::class.java)
                        .not().`in`("id", idsArray)
                        .findAll().deleteAllFromRealm()
                } else {
                    realm.where(Sponsor::class.java)
                        .findAll().deleteAllFromRealm()
                }
                realm.commitTransaction()
            }
            // This is true whenever the transaction above ran, even if every entry failed to
            // parse.
            callback?.onSuccess(data != null)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // Closed on every path once the Realm is opened; the early return above happens before
            // it is opened.
            realm.close()
        }

    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    var callback: Callback? = null
    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
