/*
 * Registers the device's Firebase push token with the backend once. The constructor checks a
 * shared-preferences flag and, if it is unset, fetches the instance id asynchronously, then builds
 * and enqueues a POST whose body is {"token": token}. A successful response sets the flag, so
 * later instances skip the whole step. Either outcome is reported through the optional callback.
 */
package nl.selvalia.elcid.requests.requests

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import nl.selvalia.elcid.extensions.isFirebasePushTokenRegistered
import nl.selvalia.elcid.extensions.jsonObject
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.requests.RequestManager

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class FirebasePushTokenRequest : BaseRequest<JSONObject>(RequestManager.getInstance()) {

    //  Request Callback
    interface Callback {
        fun onSuccess()
        fun onFailure()
    }

    // Bridges
    var callback: Callback? = null

    // Init
    init {
        if (!sharedPreferences(requestManager.context).isFirebasePushTokenRegistered) {
            // Only a success listener is attached. If the token lookup fails, no request is made
            // and neither callback method runs. The same holds when the flag is already set.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult: InstanceIdResult ->
                createRequest(
                    requestManager.api.postFirebasePushToken(
                        jsonObject(
                            "token" to instanceIdResult.token
                        )
                    )
                )
                enqueue()
            }
        }
    }

    override fun handleSuccess(call: Call<JSONObject>, response: Response<JSONObject>) {
        // Setting the flag before notifying means the next FirebasePushTokenRequest does nothing,
        // even if it is created from inside onSuccess.
        sharedPreferences(requestManager.context).isFirebasePushTokenRegistered = true
        callback?.onSuccess()
    }

    override fun handleOnFailure(call: Call<JSONObject>, t: Throwable) {
        callback?.onFailure()
    }

}
