/*
 * Shows one info item, looked up by id in Realm, with its text, header image, title, an optional
 * YouTube button and a sticky link button. viewCreated reads the cached item first. It fetches
 * from the network only when forceReload is set or nothing is cached; otherwise it draws at once.
 * After a successful fetch the item is read from Realm again and then drawn. On failure a dialog
 * offers a retry or goes back.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import io.realm.Realm
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.InfoItem
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.InfoItemRequest
import nl.selvalia.elcid.screens.views.InfoDetailScreenView

class InfoDetailScreen(private val infoItemId: Int, forceReload: Boolean = false) : BaseDetailScreen<InfoDetailScreenView>() {

	private val realm = defaultRealm()
	private var infoItem: InfoItem? = null
	private var request: InfoItemRequest? = null
	private var isLoading = false
	/**
	 * This is evaluated once, at its first read in viewCreated. setInfoItem must run before that,
	 * or infoItem is still null and every visit fetches.
	 */
	private val shouldFetchData by lazy { forceReload || infoItem == null }

	internal fun setLoading(value: Boolean) {
		if(isLoading != value) {
			isLoading = value
			if (value) {
				view.showLoader()
			} else {
				view.hideLoader()
			}
		}
	}

	override fun createView(): InfoDetailScreenView {
		return InfoDetailScreenView(activity)
	}

	override fun viewCreated() {
		super.viewCreated()

		// Must come before the shouldFetchData check below, because that check reads infoItem.
		setInfoItem()
		if (shouldFetchData) {
			fetchData()
		} else {
			drawInterface()
		}
	}

	/**
	 * Expects setInfoItem to have found a row; both callers reach it only after a lookup, either
	 * from the cache or after a successful fetch.
	 */
	internal fun drawInterface() {
		view.textView.text = infoItem!!.text
		view.loadHeaderImageUrl(infoItem!!.imageUrl)
		// The header gets the title and an empty second string.
		view.titleHeaderView.configure(infoItem!!.title, "")

		showYoutubeButtonIfNeeded(infoItem!!.youtubeUrl)

		val buttonLabel = infoItem!!.buttonLabel
		// The listener reads buttonUrl again at click time, so it uses whatever item is stored
		// then.
		showStickyButtonIfNeeded(buttonLabel, infoItem!!.buttonUrl, View.OnClickListener { stickyButtonClicked(infoItem!!.buttonUrl) })
	}

	private fun stickyButtonClicked(url: String) {
		activity.startActivity(webIntent(url))
	}

	internal fun setInfoItem() {
		infoItem = realm.where(InfoItem::class.java).equalTo("id", infoItemId).findFirst()
	}

	internal fun fetchData() {
		// Only start a new request when no other request is still running
		if(request == null || request?.state === BaseRequest.State.DONE) {
			setLoading(true)
			request = InfoItemRequest(RequestManager.getInstance(), infoItemId)
			request?.callback = object : InfoItemRequest.Callback {
				override fun onSuccess() {
					setLoading(false)
					// The request only stores data, so the item is read from Realm again before
					// drawing.
					setInfoItem()
					drawInterface()
				}

				override fun onFailure() {
					setLoading(false)
					val context = context
					val activity = context as? Activity
					if (activity == null || !activity.isFinishing) {
						val builder = AlertDialog.Builder(context)
						builder.setCancelable(false)
						builder.setTitle(R.string.request_error_title)
						builder.setMessage(R.string.request_error_message)
						builder.setPositiveButton(R.string.retry) { _, _ -> fetchData() }
						// Cancel leaves the screen, because with no item there is nothing to draw.
						// The deals list, by contrast, only dismisses the dialog.
						builder.setNegativeButton(R.string.cancel) { _, _ -> navigator.goBack() }
						builder.show()
					}
				}
			}
			request?.enqueue()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		request?.cancelRequest()
		// The request is cancelled before Realm is closed, so a late onSuccess cannot query a
		// closed Realm.
		realm.close()
	}
}
