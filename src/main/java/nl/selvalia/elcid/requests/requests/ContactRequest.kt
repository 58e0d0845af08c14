/*
 * Fetches contacts changed since the last sync and mirrors them into the default Realm in one
 * transaction. Each entry that parses is upserted, and stored contacts whose id was not received
 * are deleted. The base NotModifiedRequest's handleSuccess runs first, and the result goes to the
 * optional callback.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.arrayNull
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Contact
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ContactRequest(requestManager: RequestManager) : NotModifiedRequest<JSONObject>(Modified.CONTACT, requestManager) {

    var callback: Callback? = null

    init {

        // modifiedSince comes from the base class for the CONTACT key.
        createRequest(requestManager.api.getContact(modifiedSince))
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

                    val contactJson = jsonArray.optJSONObject(i)

                    if (contactJson != null) {

                        // A malformed contact is skipped without aborting the batch, but its
                        // stored copy is then deleted below.
                        try {

                            val contact = Contact()
                            contact.parse(contactJson)
                            realm.insertOrUpdate(contact)

                            ids.add(contact.id)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                }

                // An empty data array, or one where no entry parsed, deletes every stored contact.
                if (ids.isNotEmpty()) {
                    realm.where(Contact::class.java).not().`in`("id", ids.toTypedArray()).findAll().deleteAllFromRealm()
                } else {
                    realm.where(Contact::class.java).findAll().deleteAllFromRealm()
                }

                realm.commitTransaction()
            }

            // Unlike the associations sync, modified is true only when a data array was present.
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
