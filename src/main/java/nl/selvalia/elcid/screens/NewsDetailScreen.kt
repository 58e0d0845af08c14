/*
 * Shows one news item, looked up by id in the local Realm store. The item is fetched from the
 * network only when it is not stored yet or a reload is forced. After a successful fetch it is
 * read again from Realm and drawn, and a failure opens a retry dialog. setLoading keeps the loader
 * in step with the request, and onDestroy cancels the request and then closes the Realm.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import io.realm.Realm
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.NewsItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.NewsItemRequest
import nl.selvalia.elcid.screens.views.NewsDetailScreenView

class NewsDetailScreen(private val newsItemId: Int, forceReload: Boolean = false):
    BaseDetailScreen<NewsDetailScreenView>() {

    private val realm: Realm = defaultRealm()
    /**
     * Evaluated once, on first read in viewCreated after setNewsItem has run, so it reflects
     * whether the item was already stored at that moment.
     */
    private val shouldFetchData: Boolean by lazy { forceReload || newsItem == null }
    private var newsItem: NewsItem? = null
    private var isLoading = false
    private var request: NewsItemRequest? = null

    override fun createView(): NewsDetailScreenView {
        return NewsDetailScreenView(activity)
    }

    internal fun setLoading(value: Boolean) {
        // Repeated calls with the same value do nothing, so the loader is never shown or hidden
        // twice.
        if (isLoading == value) return

        isLoading = value

        if (value) {
            view.showLoader()
        } else {
            view.hideLoader()
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        setNewsItem()

        if (shouldFetchData) {
            fetchData()
        } else {
            drawInterface()
        }
    }

    /**
     * Requires newsItem to be non-null; call it only after setNewsItem has found a row.
     */
    internal fun drawInterface() {
        view.textView.text = newsItem!!.text

        view.loadHeaderImageUrl(newsItem!!.imageUrl)
        view.titleHeaderView.configure(newsItem!!.title, newsItem!!.displayDate)

        showYoutubeButtonIfNeeded(newsItem!!.youtubeUrl)
        showStickyButtonIfNeeded(newsItem!!.buttonLabel, newsItem!!.buttonUrl, View.OnClickListener {
            // The URL is read from newsItem at click time, not when the button is set up.
            stickyButtonClicked(newsItem!!.buttonUrl)
        })
    }

    private fun stickyButtonClicked(url: String) {
        activity.startActivity(webIntent(url))
    }

    internal fun setNewsItem() {
        // findFirst yields null when no row has this id, which makes shouldFetchData true.
        newsItem = realm.where(NewsItem::class.java)
            .equalTo("id", newsItemId)
            .findFirst()
    }

    internal fun fetchData() {
        // Skip while a previous request is still running
        if (request != null && request!!.state != BaseRequest.State.DONE) return
        // A DONE request is replaced, so retrying from the error dialog starts a fresh request.
        setLoading(true)

        val request = NewsItemRequest(RequestManager.getInstance(), newsItemId)
        this.request = request
        request.callback = object: NewsItemRequest.Callback {
            override fun onSuccess() {
                setLoading(false)
                // Reload from Realm before drawing, so the screen shows the stored copy of the
                // item.
                setNewsItem()
                drawInterface()
            }

            override fun onFailure() {
                setLoading(false)
                val context: Context = context
                // No dialog is shown while the activity is finishing.
                if (context is Activity && context.isFinishing) {
                    return
                }

                val alert = AlertDialog.Builder(context)
                // Not cancelable, so the user must pick Retry (fetch again) or Cancel (leave the
                // screen).
                alert.setCancelable(false)
                alert.setTitle(R.string.request_error_title)
                alert.setMessage(R.string.request_error_message)
                alert.setPositiveButton(R.string.retry) { _, _ -> fetchData() }
                alert.setNegativeButton(R.string.cancel) { _, _ -> navigator.goBack() }
                alert.show()
            }

        }
        request.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request is cancelled before the Realm is closed.
        request?.cancelRequest()
        realm.close()
    }
}
