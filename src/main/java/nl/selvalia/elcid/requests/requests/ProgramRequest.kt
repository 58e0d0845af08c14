/*
 * Fetches the program for one group and mirrors it into the local Realm store. The constructor
 * builds the API call right away. On a response, handleSuccess parses each item, upserts it and
 * deletes stored items the response no longer lists, all in one transaction. It then tells the
 * optional callback whether the result was a success, a failure or an invalid group.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.objNull
import nl.selvalia.elcid.models.realm.ProgramItem
import nl.selvalia.elcid.requests.RequestManager
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * groupId is also read after parsing, where a non-empty id that yields no items is reported as an
 * invalid group.
 */
class ProgramRequest(requestManager: RequestManager,
                     private val groupId: String) : BaseRequest<JSONObject>(requestManager) {

    init {
        createRequest(requestManager.api.getProgram(groupId))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        val json = response.body()
        val realm = defaultRealm()
        try {
            // A missing or unparseable body is a failure, like malformed JSON.
            val dataJSON = (json ?: throw JSONException("No body")).objNull("data")
            val programItemsJSON = dataJSON?.arrayNull("programItems")
            realm.beginTransaction()
            val ids = mutableListOf<Int>()
            if (programItemsJSON != null) {
                // Entries that are not objects are skipped, and an item whose parse throws
                // JSONException is logged and left out of ids. Any stored copy of such an item is
                // therefore removed by the pruning step below.
                for (i in 0 until programItemsJSON.length()) {
                    val itemJSON = programItemsJSON.optJSONObject(i)
                    if (itemJSON != null) {
                        try {
                            val newItem = ProgramItem()
                            newItem.parse(itemJSON)
                            realm.insertOrUpdate(newItem)
                            ids.add(newItem.id)
                        } catch (e: JSONException) { e.printStackTrace() }
                    }
                }
            }
            // Pruning keeps only what this response listed: with stored ids 1, 2, 3 and parsed ids
            // 1, 2, item 3 is deleted; with no parsed ids, every stored ProgramItem is deleted.
            val idsArray = ids.toTypedArray()
            if (idsArray.isNotEmpty()) {
                realm.where(ProgramItem::class.java)
                    .not().`in`("id", idsArray)
                    .findAll().deleteAllFromRealm()
            } else {
                realm.where(ProgramItem::class.java)
                    .findAll().deleteAllFromRealm()
            }
            realm.commitTransaction()
            // Zero parsed items with a non-empty groupId is reported as an invalid group rather
            // than a success, while an empty groupId with the same empty result counts as success.
            // In both cases the emptied store has already been committed.
            if (ids.isEmpty() && groupId.isNotEmpty()) {
                callback?.invalidGroup()
            } else {
                callback?.onSuccess()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()
        } finally {
            // The Realm instance is opened for each response and closed here on every path.
            realm.close()
        }
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    var callback: Callback? = null
    interface Callback {
        fun onSuccess()
        fun onFailure()
        fun invalidGroup()
    }
}
