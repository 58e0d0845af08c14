/*
 * Requests the user's QR code for the given email and birth date and passes the "qr" string from
 * the response to the callback. Nothing is written to the Realm, and unlike the item requests an
 * empty body is reported as failure.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class MyQRCodeRequest(
    requestManager: RequestManager,
    private val email: String,
    private val birthDate: String
) : BaseRequest<JSONObject>(requestManager) {

    //  Request Callback
    interface Callback {
        fun onSuccess(qrCode: String)
        fun onFailure()
    }

    // Bridges
    var callback: Callback? = null

    // Init
    init {
        createRequest(requestManager.api.getMyQrCode(email, birthDate))
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        val data = response.body()

        if (data == null) {
            callback?.onFailure()
            return
        }

        val realm = defaultRealm()

        try {
            // If reading "qr" throws a JSONException, onFailure runs instead of onSuccess.
            val qr = data.string("qr")
            callback?.onSuccess(qr)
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
