/*
 * Shows the information list as a pull-to-refresh list backed by a Realm query sorted by sortId,
 * and fetches fresh items through an InfoRequest. The adapter reads the Realm results directly, so
 * the screen only tracks whether a fetch is running and drives the refresh spinner and the
 * adapter's loading state. viewCreated starts the first fetch. A failed fetch shows a retry dialog
 * that calls onRefresh again. onDestroy cancels any running request before closing the Realm the
 * adapter reads from.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.InfoAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.InfoItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.InfoRequest
import nl.selvalia.elcid.screens.views.InfoScreenView

class InfoScreen : BaseDrawerScreen<InfoScreenView>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Opened when the screen is built and closed in onDestroy, so it must outlive every use of the
     * adapter's results.
     */
    private val realm: Realm = defaultRealm()
    /**
     * Lazy, so the query runs only when the adapter is first used, which happens in viewCreated.
     */
    private val adapter by lazy { InfoAdapter(getInfoQuery()) }

    private var isLoading = false
    private var request: InfoRequest? = null

    /**
     * The guard makes repeated calls with the same value do nothing. Starting a load shows the
     * spinner only when the list is empty, while stopping always clears it. For example, with 3
     * cached items, setLoading(true) leaves the view alone and the later setLoading(false) still
     * calls setRefreshing(false), which ends a pull the user started.
     */
    private fun setLoading(value: Boolean) {
        if(isLoading != value) {
            isLoading = value

            if(!value || adapter.isEmpty()) {
                view.setRefreshing(value)
                adapter.isLoading = value
            }
        }
    }

    override fun createView(): InfoScreenView {
        return InfoScreenView(activity)
    }

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(false, context.getString(R.string.side_menu_information))
        setupDrawer(DrawerItem.INFO)

        adapter.emptyView = view.emptyView
        adapter.onItemClickListener = {
            navigator.navigateTo(InfoDetailScreen(it.id))
        }
        view.recyclerView.adapter = adapter
        view.refreshLayout.setOnRefreshListener(this)

        onRefresh()
    }

    /**
     * Runs both for a user pull and for the first load in viewCreated.
     */
    override fun onRefresh() {
        val request = this.request
        // Only start a new request when none is running
        if(request == null || request.state == BaseRequest.State.DONE) {
            setLoading(true)
            this.request = InfoRequest(RequestManager.getInstance())
            this.request!!.callback = object : InfoRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)
                }
                override fun onFailure() {
                    setLoading(false)

                    val context = this@InfoScreen.context
                    val activity = context as? Activity
                    // Skips the dialog only while the activity is finishing.
                    if(activity == null || !activity.isFinishing) {
                        AlertDialog.Builder(context).apply {
                            setCancelable(false)
                            setTitle(R.string.request_error_title)
                            setMessage(R.string.request_error_message)

                            setPositiveButton(R.string.retry) { _, _ -> onRefresh() }
                            setNegativeButton(R.string.cancel, null)
                            show()
                        }
                    }
                }
            }
            this.request!!.enqueue()
        }
    }

    private fun getInfoQuery(): RealmResults<InfoItem> {
        return realm.where<InfoItem>().sort("sortId", Sort.ASCENDING).findAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled before the Realm closes so a late callback does not act on a destroyed screen.
        request?.cancelRequest()
        realm.close()
    }
}
