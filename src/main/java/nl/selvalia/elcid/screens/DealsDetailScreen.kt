/*
 * Shows one Deal, looked up by id in Realm. It fetches the deal from the network only when it is
 * not stored or a reload is forced; otherwise it draws the stored deal straight away. During a
 * fetch the loader is shown. A success re-reads the deal and draws it. A failure offers a retry or
 * a step back. The Realm instance lives from construction until onDestroy, where any pending
 * request is also cancelled.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.Deal
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.DealsItemRequest
import nl.selvalia.elcid.screens.views.DealsDetailScreenView

class DealsDetailScreen(
    private val dealItemId: Int,
    forceReload: Boolean = false) : BaseDetailScreen<DealsDetailScreenView>() {

    private val realm = defaultRealm()

    /**
     * Because it is lazy, this is evaluated once, on its first read in viewCreated after
     * setDealItem. Example: forceReload false with the deal stored gives false, so the stored deal
     * is drawn without a fetch.
     */
    private val shouldFetchData by lazy { forceReload || deal == null }

    private var isLoading = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    view.showLoader()
                } else {
                    view.hideLoader()
                }
            }
        }

    override fun createView(): DealsDetailScreenView {
        return DealsDetailScreenView(activity)
    }

    override fun viewCreated() {
        super.viewCreated()

        setDealItem()

        // Fetch data if:
        // - Deal is null
        // - forceReload is true
        if (shouldFetchData) fetchData() else drawInterface()
    }

    private fun drawInterface() {
        view.textView.text = deal!!.text
        view.loadHeaderImageUrl(deal!!.imageUrl)
        view.titleHeaderView.configure(deal!!.title, deal!!.displayDate)

        showYoutubeButtonIfNeeded(deal!!.youtubeUrl)

        val buttonLabel = deal!!.buttonLabel
        val buttonUrl = deal!!.buttonUrl
        showStickyButtonIfNeeded(buttonLabel, buttonUrl) { stickyButtonClicked(deal!!.buttonUrl) }
    }

    private fun stickyButtonClicked(url: String) {
        this.activity.startActivity(webIntent(url))
    }

    private var deal: Deal? = null
    private var request: DealsItemRequest? = null

    fun setDealItem() {
        // Queries the "id" field for dealItemId; findFirst gives null when no such deal is stored.
        deal = realm.where(Deal::class.java).equalTo("id", dealItemId).findFirst()
    }

    private fun fetchData() {
        // Returns while an earlier request is not DONE, so repeated calls do not start parallel
        // requests.
        if (request != null && request!!.state != BaseRequest.State.DONE) return
        // The loader is shown on every fetch, because viewCreated draws nothing before a fetch.
        isLoading = true
        request = DealsItemRequest(RequestManager.getInstance(), dealItemId)
        request?.callback = object: DealsItemRequest.Callback {
            override fun onSuccess() {
                isLoading = false
                // The callback carries no modified flag, so every success re-reads the deal and
                // redraws it.
                setDealItem()
                drawInterface()
            }

            override fun onFailure() {
                isLoading = false

                val context = context
                if ((context as? Activity)?.isFinishing != true) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.request_error_title)
                        setMessage(R.string.request_error_message)
                        setPositiveButton(R.string.retry) { _, _ -> fetchData() }
                        // Cancel leaves the screen through navigator.goBack.
                        setNegativeButton(R.string.cancel) { _, _ -> navigator.goBack() }
                        show()
                    }
                }
            }
        }
        request?.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request is cancelled before the Realm is closed, so a late callback is not left to
        // read from a closed instance.
        request?.cancelRequest()
        realm.close()
    }
}
