/*
 * Synchronises the stored set of info items with the server. The inherited modifiedSince value
 * goes into the list call, and NotModifiedRequest handles each response before this class parses
 * it. Inside one Realm transaction, each parsed item is upserted with a running sort position, and
 * every stored item missing from the response is deleted.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.InfoItem
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class InfoRequest(
    requestManager: RequestManager
) : NotModifiedRequest<JSONObject>(Modified.INFO, requestManager) {

    //  Request Callback
    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }

    // Bridges
    var callback: Callback? = null

    // Init
    init {
        createRequest(requestManager.api.getInfoList(modifiedSince))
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
            val infoItemsJson = data.arrayNull("data")

            infoItemsJson ?.let {
                val foundInfoItemsIds = ArrayList<Int>()

                realm.beginTransaction()

                // Sort ids only count items that were parsed successfully
                var sortId = 1

                for (index in 0 until infoItemsJson.length()) {
                    // Entries that are not JSON objects are skipped and use up no sort id.
                    val infoItemJson = infoItemsJson.optJSONObject(index) ?: continue

                    try {
                        val infoItem = InfoItem()
                        infoItem.parse(infoItemJson)
                        // The increment happens only after parse succeeds. With three entries
                        // where the second fails, the first and third get sort ids 1 and 2.
                        infoItem.sortId = sortId++

                        realm.insertOrUpdate(infoItem)
                        foundInfoItemsIds.add(infoItem.id)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                if (foundInfoItemsIds .isNotEmpty()) {
                    // Removes stored items whose id is absent from the response. For example,
                    // stored ids 1, 2, 3 with received ids 2, 3 deletes item 1.
                    val infoItemsToDelete = realm.where(InfoItem::class.java).not().`in`("id", foundInfoItemsIds.toTypedArray())
                    infoItemsToDelete.findAll().deleteAllFromRealm()
                } else {
                    // If no item parsed, because the array was empty or every entry failed, all
                    // stored info items are removed.
                    val infoItemsToDelete = realm.where(InfoItem::class.java)
                    infoItemsToDelete.findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // True only when a "data" array was present. Without it nothing is changed and false
            // is reported, as for an empty body.
            callback?.onSuccess(infoItemsJson != null)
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
