/*
 * Lists the program items for one formattedDate, read from Realm sorted by startTimestamp, and
 * opens a detail screen for a tapped item. Swipe to refresh starts a ProgramRequest for the group
 * number kept in shared preferences. The request callbacks clear the loading state, and a failure
 * offers a retry dialog. onDestroy cancels any pending request and closes the Realm.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.Realm
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.ProgramDayAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.getGroupNumber
import nl.selvalia.elcid.extensions.sharedPreferences
import nl.selvalia.elcid.models.realm.ProgramItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.ProgramRequest
import nl.selvalia.elcid.screens.views.ProgramDayScreenView

class ProgramDayScreen constructor(
        private val titleString: String,
        private val formattedDate: String
) : BaseScreen<ProgramDayScreenView>(),
        SwipeRefreshLayout.OnRefreshListener {
    private val realm = defaultRealm()

    private var isLoading = false
    private var request: ProgramRequest? = null

    override fun createView() = ProgramDayScreenView(activity)

    override fun viewCreated() {
        super.viewCreated()
        setupToolbar(true, titleString)

        adapter.emptyView = view.emptyView
        view.recyclerView.adapter = adapter

        adapter.onItemClickListener = {
            navigator.navigateTo(ProgramDayDetailScreen(it.id))
        }

        view.refreshLayout.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        onRefresh(true)
    }

    /**
     * Acts only when the value changes, so the refresh indicator and the adapter are updated once
     * per transition.
     */
    fun setLoading(value: Boolean) {
        if (isLoading != value) {
            isLoading = value
            view.setRefreshing(value)
            adapter.isLoading = value
        }
    }

    /**
     * With forceLoader true, as on a swipe, the current request is cancelled and replaced. With
     * false, a request that is not yet DONE is left running, and the spinner appears only when the
     * list is empty.
     */
    fun onRefresh(forceLoader: Boolean) {
        if(forceLoader) request?.cancelRequest()

        // Without forcing, leave a request that is still running alone
        if(!forceLoader && request != null && request?.state != BaseRequest.State.DONE) {
            return
        }

        if(forceLoader || adapter.itemCount == 0) {
            setLoading(true)
        }

        request = ProgramRequest(
                RequestManager.getInstance(),
                sharedPreferences(context).getGroupNumber()
        )

        request?.callback = object:
                ProgramRequest.Callback {
            // An invalid group number gets the same handling as any failure, including the retry
            // dialog.
            override fun invalidGroup() {
                onFailure()
            }

            override fun onSuccess() {
                setLoading(false)
            }

            override fun onFailure() {
                setLoading(false)

                // The dialog is skipped while the activity is finishing; a context that is not an
                // Activity always shows it.
                if(context.let { if(it is Activity) !it.isFinishing else true }) {
                    AlertDialog.Builder(context).apply {
                        this.setCancelable(false)
                        this.setTitle(R.string.request_error_title)
                        this.setMessage(R.string.request_error_message)
                        // Retry repeats the refresh with the same forceLoader value as the failed
                        // call.
                        this.setPositiveButton(R.string.retry) { _, _ ->
                            this@ProgramDayScreen.onRefresh(forceLoader)
                        }
                        this.setNegativeButton(R.string.cancel, null)
                    }.show()
                }
            }
        }

        request?.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancelRequest()
        realm.close()
    }

    /**
     * Lazy, so the query first runs when viewCreated attaches the adapter, after the Realm is
     * open.
     */
    private val adapter: ProgramDayAdapter by lazy {
        ProgramDayAdapter(
            realm.where(ProgramItem::class.java)
                .equalTo("formattedDate", formattedDate)
                .sort("startTimestamp")
                .findAll()
        )
    }
}
