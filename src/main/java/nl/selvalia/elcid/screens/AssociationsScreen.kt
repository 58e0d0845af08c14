/*
 * Shows the associations of one type as a list fed straight from a Realm query sorted by title,
 * and lets the user pull to refresh through an AssociationsRequest. The request does not touch the
 * adapter here: its callbacks only clear the loading state and, on failure, show a dialog with a
 * retry option. viewCreated wires up the adapter and starts the first refresh. onDestroy cancels
 * any running request and closes the Realm the query depends on.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.AssociationsAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Association
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.AssociationsRequest
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.screens.views.AssociationsScreenView

class AssociationsScreen(
    private val associationTypeId: Int,
    private val associationTypeTitle: String
) : BaseScreen<AssociationsScreenView>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Opened when the screen is built and closed only in onDestroy, because the adapter's
     * RealmResults stay readable only while this instance is open.
     */
    private val realm: Realm = defaultRealm()
    /**
     * Keeps the latest request so onRefresh can check its state before starting another one, and
     * so onDestroy can cancel it.
     */
    private var request: AssociationsRequest? = null
    private var isLoading = false
    /**
     * Lazy, so the query is built the first time viewCreated touches the adapter.
     */
    private val adapter by lazy { AssociationsAdapter(getAssociationsQuery()) }

    override fun createView() = AssociationsScreenView(activity)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, associationTypeTitle)

        adapter.emptyView = view.emptyView
        adapter.onItemClickListener = { association ->
            navigator.navigateTo(AssociationDetailScreen(association.id))
        }

        view.recyclerView.adapter = adapter
        view.refreshLayout.setOnRefreshListener(this)

        // The first load runs through the same path as a swipe, so the list gets its loading state
        // and error handling from onRefresh.
        onRefresh()
    }

    override fun onRefresh() {
        // Only start a new request when no earlier one is still running
        if (request == null || request!!.state == BaseRequest.State.DONE) {
            setLoading(true)
            request = AssociationsRequest(RequestManager.getInstance())
            request!!.callback = object : AssociationsRequest.Callback {
                override fun onSuccess(isModified: Boolean) {
                    setLoading(false)
                }

                override fun onFailure() {
                    setLoading(false)

                    // When the context is not an Activity the dialog is still shown; it is skipped
                    // only for an Activity that is finishing.
                    val context = this@AssociationsScreen.context
                    val activity = context as? Activity
                    if (activity == null || !activity.isFinishing) {
                        val builder = AlertDialog.Builder(context)

                        builder.setCancelable(false)
                        builder.setTitle(R.string.request_error_title)
                        builder.setMessage(R.string.request_error_message)
                        // Retry calls onRefresh again, which starts a new request only if the
                        // previous one reports DONE.
                        builder.setPositiveButton(R.string.retry) { _, _ -> onRefresh() }
                        builder.setNegativeButton(R.string.cancel, null)

                        builder.show()
                    }
                }
            }

            request!!.enqueue()
        }
    }

    private fun getAssociationsQuery(): RealmResults<Association> {
        return realm.where(Association::class.java)
            .equalTo("associationTypeId", associationTypeId)
            .sort("title", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Returns early unless the value changes. Turning loading on reaches the view only while the
     * adapter is empty, but turning it off always does. For example, with 5 cached items a swipe
     * sets isLoading true without touching the adapter, and the finished request still calls
     * setRefreshing(false) to hide the swipe spinner.
     */
    internal fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            if (!value || adapter.isEmpty()) {
                view.setRefreshing(value)
                adapter.isLoading = value
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request is cancelled before the Realm closes, so its callback should not reach a
        // destroyed screen.
        request?.cancelRequest()
        realm.close()
    }
}
