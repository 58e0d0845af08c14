/*
 * Adds conditional fetching to BaseRequest. The constructor reads the Last-Modified stored for key
 * from Realm, a 304 counts as success, and handleSuccess stores the new Last-Modified. A subclass
 * that overrides handleSuccess keeps that value current only if it calls super.
 */
package nl.selvalia.elcid.requests.requests

import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Modified
import nl.selvalia.elcid.requests.RequestManager

import retrofit2.Call
import retrofit2.Response

/**
 * A list request that sends the Last-Modified of the last answer stored under key as
 * If-Modified-Since. A 304 reaches handleSuccess without a body, which subclasses read as "not
 * modified".
 */
abstract class NotModifiedRequest<T>(private val key: String, requestManager: RequestManager) : BaseRequest<T>(requestManager) {

    // Null until an answer with a Last-Modified header has been stored.
    protected val modifiedSince: String?

    init {
        val realm = defaultRealm()
        modifiedSince = realm.where(Modified::class.java).equalTo("key", key).findFirst()?.modified
        // Only the string is kept, so the Realm is closed at once.
        realm.close()
    }

    /**
     * Example: a 304 has no error status here, so it reaches handleSuccess instead of
     * handleOnFailure.
     */
    override fun isSuccessful(response: Response<T>) = super.isSuccessful(response) || response.code() == 304

    override fun handleSuccess(call: Call<T>, response: Response<T>) {
        // An answer without the header leaves the earlier stored value in place.
        val lastModified = response.headers().get("Last-Modified") ?: return
        val realm = defaultRealm()
        realm.beginTransaction()
        realm.insertOrUpdate(Modified(key, lastModified))
        realm.commitTransaction()
        realm.close()
    }
}
