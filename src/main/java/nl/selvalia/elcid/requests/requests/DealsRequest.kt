/*
 * Fetches deals changed since the last sync and mirrors them into the default Realm in one
 * transaction. Each entry that parses is upserted, and stored deals whose id was not received are
 * deleted. The base NotModifiedRequest's handleSuccess runs first; the optional callback then
 * learns whether anything was modified or the request failed.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Deal
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class DealsRequest(requestManager: RequestManager) : NotModifiedRequest<JSONObject>(Modified.DEALS, requestManager) {

    var callback: Callback? = null

    init {

        createRequest(requestManager.api.getDealsList(modifiedSince))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        val jsonObject = response.body()

        // A missing body counts as success with nothing modified.
        if (jsonObject == null) {
            callback?.onSuccess(false)
            return
        }

        val realm = defaultRealm()

        try {

            val jsonArray = jsonObject.arrayNull("data")
            if (jsonArray != null) {

                val ids = ArrayList<Int>()

                realm.beginTransaction()

                for (i in 0 until jsonArray.length()) {

                    val dealJson = jsonArray.optJSONObject(i)

                    if (dealJson != null) {

                        // A malformed deal is skipped so the rest of the batch still lands, though
                        // any stored copy of it is deleted below.
                        try {

                            val deal = Deal()
                            deal.parse(dealJson)
                            realm.insertOrUpdate(deal)

                            ids.add(deal.id)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                }

                // Keeps only received ids: stored 4,5,6 with received 4,6 leaves 4 and 6. An empty
                // result clears every deal.
                if (ids.isNotEmpty()) {
                    realm.where(Deal::class.java).not().`in`("id", ids.toTypedArray()).findAll().deleteAllFromRealm()
                } else {
                    realm.where(Deal::class.java).findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // Modified is true only when a data array was present, even if it was empty.
            callback?.onSuccess(jsonArray != null)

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

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
