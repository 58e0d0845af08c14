/*
 * Lists association types from Realm, sorted by title, in a drawer screen with pull-to-refresh.
 * The adapter reads the Realm query directly, while onRefresh sends an AssociationsRequest and
 * hears back through its callback. setLoading keeps the refresh indicator and the adapter's
 * loading flag in step. Tapping a type opens AssociationsScreen for its id and title, and the
 * Realm instance and any running request are released in onDestroy.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.RealmResults
import io.realm.Sort
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.AssociationTypeAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.AssociationType
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.AssociationsRequest
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.screens.views.AssociationTypeScreenView

class AssociationTypeScreen : BaseDrawerScreen<AssociationTypeScreenView>(), SwipeRefreshLayout.OnRefreshListener {

    private val realm = defaultRealm()
    private var request: AssociationsRequest? = null

    /**
     * Built lazily on first access in viewCreated, by which time realm is already open.
     */
    private val adapter by lazy { AssociationTypeAdapter(getAssociationsQuery()) }
    private var isLoading = false
    private fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            // For example, refreshing with rows already shown sets isLoading to true but leaves
            // the indicator hidden. The later setLoading(false) still turns both the indicator and
            // the adapter flag off, because clearing always goes through.
            if (!value || adapter.isEmpty()) { // Start showing loading only while the list is empty, always stop it
                view.setRefreshing(value)
                adapter.isLoading = value
            }
        }
    }

    override fun createView(): AssociationTypeScreenView =
        AssociationTypeScreenView(activity)

    override fun viewCreated() {
        super.viewCreated()
        val title = context.getString(R.string.side_menu_associations)
        setupToolbar(false, title)
        setupDrawer(DrawerItem.ASSOCIATIONS)
        adapter.emptyView = view.emptyView
        adapter.onItemClickListener = {
            navigator.navigateTo(AssociationsScreen(it.id, it.title))
        }
        view.recyclerView.adapter = adapter
        view.refreshLayout.setOnRefreshListener(this)
        onRefresh()
    }

    override fun onRefresh() {
        // A new request starts only when there is none yet or the previous one is DONE, so a
        // refresh while one is running starts nothing.
        if (request == null || request?.state == BaseRequest.State.DONE) {
            setLoading(true)
            request = AssociationsRequest(RequestManager.getInstance())
            request!!.callback = object : AssociationsRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)
                }

                override fun onFailure() {
                    setLoading(false)
                    // Only show the error if we're not finishing.
                    if ((context as? Activity)?.isFinishing != true) {
                        val alert = AlertDialog.Builder(context)
                        with (alert) {
                            setCancelable(false)
                            setTitle(R.string.request_error_title)
                            setMessage(R.string.request_error_message)
                            // Retry goes back through onRefresh, so it is subject to the same
                            // one-request-at-a-time check.
                            setPositiveButton(R.string.retry) { _, _ -> onRefresh() }
                            setNegativeButton(R.string.cancel, null)
                            show()
                        }
                    }
                }
            }
            request!!.enqueue()
        }
    }

    private fun getAssociationsQuery(): RealmResults<AssociationType> {
        return realm.where(AssociationType::class.java)
            .sort("title", Sort.ASCENDING)
            .findAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request is cancelled before the Realm it would write into is closed.
        request?.cancelRequest()
        realm.close()
    }
}
