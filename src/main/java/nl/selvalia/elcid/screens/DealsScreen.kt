/*
 * Shows a list of deals read from Realm, newest first by dateTimestamp, and refreshes them from
 * the network by pull-to-refresh or when the view is first created. viewCreated wires the adapter
 * and refresh listener, then calls onRefresh, which runs one DealsRequest at a time and reports
 * progress through setLoading. On failure a blocking dialog offers a retry that calls onRefresh
 * again. onDestroy cancels any running request and closes the Realm this screen opened.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import nl.selvalia.elcid.R
import nl.selvalia.elcid.adapters.DealsAdapter
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.models.realm.Deal
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.DealsRequest
import nl.selvalia.elcid.screens.views.DealsScreenView
import nl.selvalia.elcid.utils.Analytics

class DealsScreen : BaseDrawerScreen<DealsScreenView>(), SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Opened when the screen is constructed and closed in onDestroy, so the adapter's results can
	 * only be read between those two points.
	 */
	private val realm = defaultRealm()
	/**
	 * The dealsQuery getter runs a new query on each access, so the lazy delegate makes sure the
	 * adapter keeps the one results object it was given.
	 */
	private val adapter: DealsAdapter by lazy { DealsAdapter(dealsQuery) }
	private var request: DealsRequest? = null
	private var isLoading = false

	/**
	 * The spinner is forced on only when the list is empty; with rows already shown,
	 * setLoading(true) changes just the flag. Turning loading off always clears the spinner and
	 * the adapter state, including a spinner the user started by swiping.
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

	override fun createView(): DealsScreenView {
		return DealsScreenView(activity)
	}

	override fun viewCreated() {
		super.viewCreated()

		val title = context.getString(R.string.side_menu_deals)
		setupToolbar(false, title)
		setupDrawer(DrawerItem.DEALS)

		adapter.emptyView = view.emptyView
		adapter.onItemClickListener = { deal ->
			Analytics.logTapEvent(deal.label, deal.id, deal.title, context)
			navigator.navigateTo(DealsDetailScreen(deal.id))
		}
		view.recyclerView.adapter = adapter
		view.refreshLayout.setOnRefreshListener(this)

		// Starts the first load as soon as the view exists, so cached deals show while fresh ones
		// are fetched.
		onRefresh()
	}

	override fun onRefresh() {
		// Only start a new request when no other request is still running
		if (request == null || request?.state === BaseRequest.State.DONE) {
			setLoading(true)
			request = DealsRequest(RequestManager.getInstance())
			request?.callback = object : DealsRequest.Callback {
				override fun onSuccess(isModified: Boolean) {
					setLoading(false)
				}

				override fun onFailure() {
					setLoading(false)
					val context = context
					// When the context is not an Activity, the dialog is still shown; it is
					// skipped only for an Activity that is finishing.
					val activity = context as? Activity
					if (activity == null || !activity.isFinishing) {
						val builder = AlertDialog.Builder(context)
						builder.setCancelable(false)
						builder.setTitle(R.string.request_error_title)
						builder.setMessage(R.string.request_error_message)
						builder.setPositiveButton(R.string.retry) { _, _ -> onRefresh() }
						builder.setNegativeButton(R.string.cancel, null)
						builder.show()
					}
				}
			}
			request?.enqueue()
		}
	}

	private val dealsQuery: RealmResults<Deal>
		get() = realm.where(Deal::class.java)
			.sort("dateTimestamp", Sort.DESCENDING)
			.findAll()

	override fun onDestroy() {
		super.onDestroy()
		// Cancelling before closing Realm keeps a late callback from touching this screen after it
		// is gone.
		request?.cancelRequest()
		realm.close()
	}
}
