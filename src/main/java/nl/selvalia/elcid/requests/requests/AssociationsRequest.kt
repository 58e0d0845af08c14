/*
 * Fetches the associations and association types changed since the last sync and mirrors them into
 * the default Realm. The base NotModifiedRequest supplies modifiedSince, and its handleSuccess
 * runs first. Each array in the response is then written in its own transaction: every entry that
 * parses is upserted, and stored rows whose id was not received are deleted. The outcome goes to
 * the optional callback, which is read only when the response arrives, so it must be set before
 * then to be notified.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Association
import nl.selvalia.elcid.models.realm.AssociationType
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class AssociationsRequest(requestManager: RequestManager) : NotModifiedRequest<JSONObject>(Modified.ASSOCIATIONS, requestManager) {

    var callback: Callback? = null

    init {

        createRequest(requestManager.api.getAssociationsList(modifiedSince))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        super.handleSuccess(call, response)

        val jsonObject = response.body()

        // A missing body is reported as a success with nothing modified, and Realm is never
        // opened.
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

                // Only successfully parsed associations advance the sort order
                var sortId = 1

                for (i in 0 until jsonArray.length()) {

                    val associationJson = jsonArray.optJSONObject(i)

                    if (associationJson != null) {

                        // A malformed entry is skipped on its own. It takes no sortId, and since
                        // its id is not collected, any stored copy is deleted below.
                        try {

                            val association = Association()
                            association.parse(associationJson)
                            association.sortId = sortId
                            realm.insertOrUpdate(association)

                            ids.add(association.id)
                            sortId++
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                }

                // Removes stored associations absent from this response, e.g. stored ids 1,2,3
                // with received 1,3 deletes 2. An empty array, or one where nothing parsed, clears
                // the table.
                if (ids.isNotEmpty()) {
                    realm.where(Association::class.java).not().`in`("id", ids.toTypedArray()).findAll().deleteAllFromRealm()
                } else {
                    realm.where(Association::class.java).findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // Types are synced separately from associations, so a response may carry either array
            // alone.
            val array = jsonObject.arrayNull("types")
            if (array != null) {

                val ids = ArrayList<Int>()

                realm.beginTransaction()

                for (index in 0 until array.length()) {

                    val associationTypeJson = array.optJSONObject(index)

                    if (associationTypeJson != null) {

                        try {

                            val associationType = AssociationType()
                            associationType.parse(associationTypeJson)
                            realm.insertOrUpdate(associationType)

                            ids.add(associationType.id)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                }

                if (ids.isNotEmpty()) {
                    realm.where(AssociationType::class.java).not().`in`("id", ids.toTypedArray()).findAll().deleteAllFromRealm()
                } else {
                    realm.where(AssociationType::class.java).findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // Reports modified whenever a body arrived, even if it held neither array.
            callback?.onSuccess(true)
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.onFailure()

        } finally {
            // Closed on every path, including after a JSONException.
            realm.close()
        }
    }

    /**
     * Transport failures reported by Retrofit skip Realm entirely.
     */
    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

    interface Callback {
        fun onSuccess(isModified: Boolean)
        fun onFailure()
    }
}
