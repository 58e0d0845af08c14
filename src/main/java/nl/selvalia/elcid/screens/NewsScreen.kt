/*
 * Lists all stored news items, newest first, in a NewsAdapter built on a Realm query.
 * Pull-to-refresh and the first display both start a NewsRequest. The success callback only ends
 * the loading state and the list takes its rows from that query. Tapping an item opens
 * NewsDetailScreen for its id. On destroy the request is cancelled and the Realm closed.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.NewsAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.NewsItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.NewsRequest
import nl.selvalia.elcid.screens.views.NewsScreenView

class NewsScreen: BaseDrawerScreen<NewsScreenView>(), SwipeRefreshLayout.OnRefreshListener {

    private val realm: Realm = defaultRealm()
    /**
     * Lazy, so the query runs on first use, in viewCreated.
     */
    private val adapter: NewsAdapter by lazy {
            NewsAdapter(getNewsQuery()) }
    private var isLoading: Boolean = false
    private var request: NewsRequest? = null

    override fun createView(): NewsScreenView {
        return NewsScreenView(activity)
    }

    internal fun setLoading(value: Boolean) {
        if (isLoading == value) return

        isLoading = value
        // The spinner is turned on only when the list is empty, but it is always turned off. For
        // example, a refresh with 5 cached items leaves the spinner alone at start, and finishing
        // clears it either way.
        if (!value || adapter.isEmpty()) {
            view.setRefreshing(value)
            adapter.isLoading = value
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        val title = context.getString(R.string.side_menu_news)
        setupToolbar(false, title)
        setupDrawer(DrawerItem.NEWS)

        adapter.emptyView = view.emptyView
        adapter.onItemClickListener = {
            navigator.navigateTo(NewsDetailScreen(it.id))
        }

        view.recyclerView.adapter = adapter
        view.refreshLayout.setOnRefreshListener(this)

        // Starts a refresh as soon as the view exists, so stored items are shown while newer ones
        // load.
        onRefresh()
    }

    override fun onRefresh() {
        // Skip while a previous request is still running
        if (request != null && request!!.state != BaseRequest.State.DONE) return
        setLoading(true)

        val request = NewsRequest(RequestManager.getInstance())
        this.request = request
        request.callback = object: NewsRequest.Callback {
            override fun onSuccess(isModified: Boolean) {
                setLoading(false)
            }

            override fun onFailure() {
                setLoading(false)
                val context: Context = context
                if (context is Activity && context.isFinishing) {
                    return
                }

                val alert = AlertDialog.Builder(context)
                alert.setCancelable(false)
                alert.setTitle(R.string.request_error_title)
                alert.setMessage(R.string.request_error_message)
                alert.setPositiveButton(R.string.retry) { _, _ -> onRefresh() }
                // Cancel only closes the dialog and keeps the stored list on screen.
                alert.setNegativeButton(R.string.cancel, null)
                alert.show()

            }
        }
        request.enqueue()
    }

    private fun getNewsQuery(): RealmResults<NewsItem> {
        // Sorted by dateTimestamp descending, so the newest item comes first.
        return realm.where(NewsItem::class.java)
            .sort("dateTimestamp", Sort.DESCENDING)
            .findAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancelRequest()
        realm.close()
    }
}
