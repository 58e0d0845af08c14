/*
 * Hands out sponsors one at a time in ascending id order from the Realm store, starting over at
 * the first once all have been used. The sponsorItems cache stays null until a sponsor request
 * succeeds. Until then, getSponsor fires a request and retries itself when the request succeeds.
 * The object registers itself for process lifecycle events when it is first accessed, and from
 * then on every return to the foreground enqueues a refresh. usedSponsorItemIds persists across
 * calls and drives the rotation.
 */
package nl.selvalia.elcid.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.realm.RealmResults
import io.realm.kotlin.oneOf
import io.realm.kotlin.where
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.logd
import nl.selvalia.elcid.models.realm.Sponsor
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.SponsorsRequest

object SponsorSingleton : LifecycleObserver {
    // store used Sponsor item ids
    private val usedSponsorItemIds = arrayListOf<Int>()
    /**
     * Null means no request has succeeded in this process yet. Only its null or empty state is
     * checked; sponsors themselves are queried from realm directly.
     */
    private var sponsorItems: RealmResults<Sponsor>? = null
    private val realm by lazy { defaultRealm() }

    init {
        println("Sponsor singleton init complete")

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun getSponsor(sponsorItemSuccess: ((sponsor: Sponsor) -> Unit)) {
        // check if cache is nil
        if (isSponsorItemsNil()) {
            // The callback is kept and replayed once the request succeeds; if the request fails,
            // the callback is never called.
            fireSponsorRequest(sponsorItemSuccess = sponsorItemSuccess, forceSponsorUpdate = true)
            return
        }

        // check if results array is empty
        if (isSponsorItemsEmpty()) {
            // When the server returned no sponsors, the callback is never invoked.
            logd("Error, no sponsors were returned by the server. Exiting.")
            return
        }

        // filter out already used items
        val filteredResult: Sponsor? = realm.where<Sponsor>()
            .not()
            .oneOf(
                "id",
                usedSponsorItemIds.toTypedArray()
            )
            .sort("id")
            .findAll()
            .firstOrNull()

        if (filteredResult !== null) {
            logd("Sponsor found, return it")

            // Add id to item to used item ids
            usedSponsorItemIds.add(filteredResult.id)

            // success send return items to block
            sponsorItemSuccess(filteredResult)
        } else {
            logd("Sponsor not found, clear array and return first")

            // empty array and return first item
            usedSponsorItemIds.clear()

            val firstItem: Sponsor? = realm.where<Sponsor>().sort("id").findAll().first()
            if (firstItem !== null) {
                usedSponsorItemIds.add(firstItem.id)
                sponsorItemSuccess(firstItem)
            }
        }
    }

    private fun fireSponsorRequest(sponsorItemSuccess: ((sponsor: Sponsor) -> Unit)? = null, forceSponsorUpdate: Boolean = true) {
        val request = SponsorsRequest(RequestManager.getInstance())

        request.callback = object : SponsorsRequest.Callback {
            override fun onSuccess(modified: Boolean) {
                // Both call sites pass true, the default, so the early return is never taken by
                // them.
                if (!forceSponsorUpdate && !modified) {
                    return
                }

                updateSponsorItems()

                // retry
                if (sponsorItemSuccess != null) {
                    // sponsorItems is set just before this call, so the retry does not start
                    // another request.
                    getSponsor(sponsorItemSuccess)
                }
            }

            override fun onFailure() {
                logd("Sponsor request failure!")
            }
        }

        request.enqueue()
    }

    private fun updateSponsorItems() {
        sponsorItems = realm.where<Sponsor>().findAll()
    }

    private fun isSponsorItemsEmpty(): Boolean {
        return sponsorItems != null && sponsorItems!!.size == 0
    }

    private fun isSponsorItemsNil(): Boolean {
        return sponsorItems == null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // No callback is given, so this only refreshes the cache.
        fireSponsorRequest()
    }
}
