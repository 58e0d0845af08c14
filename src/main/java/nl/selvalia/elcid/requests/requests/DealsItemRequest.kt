/*
 * Fetches a single deal by id and upserts it into the default Realm, reporting the outcome to the
 * optional callback. Unlike the list requests, it does not extend NotModifiedRequest and never
 * deletes other deals.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.obj
import nl.selvalia.elcid.models.realm.Deal
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class DealsItemRequest(requestManager: RequestManager, dealsItemId: Int) : BaseRequest<JSONObject>(requestManager) {

    var callback: Callback? = null

    init {

        // The endpoint takes the id as a string.
        createRequest(requestManager.api.getDealsItem(dealsItemId.toString()))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {

        val jsonObject = response.body()

        // A missing body is reported as success without touching Realm.
        if (jsonObject == null) {
            callback?.onSuccess()
            return
        }

        val realm = defaultRealm()

        try {

            val dealJson = jsonObject.obj("data")

            val deal = Deal()
            deal.parse(dealJson)
            // The transaction opens only after parsing, so a parse failure leaves Realm unchanged.
            realm.beginTransaction()
            realm.insertOrUpdate(deal)
            realm.commitTransaction()

            callback?.onSuccess()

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
        fun onSuccess()
        fun onFailure()
    }
}
