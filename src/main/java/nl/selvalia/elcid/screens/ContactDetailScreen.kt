/*
 * Shows the contact details, taken from the constructor or else from the first Contact stored in
 * Realm, and draws them at once when present. It then always starts a ContactRequest. The
 * full-screen loader appears only when nothing could be drawn. A success flagged as modified
 * re-reads the stored contact and redraws. A failure shows a non-cancelable dialog whose retry
 * button calls fetchData again. The Realm instance is opened at construction and closed, together
 * with cancelling any request, in onDestroy.
 */
package nl.selvalia.elcid.screens

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.Contact
import nl.selvalia.elcid.requests.RequestManager
import nl.selvalia.elcid.requests.requests.BaseRequest
import nl.selvalia.elcid.requests.requests.ContactRequest
import nl.selvalia.elcid.screens.views.ContactDetailScreenView

class ContactDetailScreen(private val contactItem: Contact?) : BaseDetailScreen<ContactDetailScreenView>() {

    private val realm = defaultRealm()

    /**
     * The setter touches the view only on a real change, so setting false twice calls hideLoader
     * once.
     */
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

    override fun createView(): ContactDetailScreenView {
        return ContactDetailScreenView(activity)
    }

    override fun viewCreated() {
        super.viewCreated()
        shouldShowBackButton = false
        drawerLocked = false
        setupDrawer(BaseDrawerScreen.DrawerItem.CONTACT)

        contact = contactItem
        // Without a contact passed in, the stored one is drawn, since an unchanged answer draws nothing.
        if (contact == null) setContactItem()

        // drawInterface dereferences contact with !!, so it is only called here when a contact is
        // present.
        if (contact != null) drawInterface()
        fetchData()
    }

    private fun drawInterface() {
        view.textView.text = contact!!.text
        view.loadHeaderImageUrl(contact!!.detailImageUrl)
        view.titleHeaderView.configure(contact!!.title)
        view.socialRowView.setSocialData(contact!!.socialButtonsJson)

        val youtubeUrl = contact!!.youtubeUrl
        showYoutubeButtonIfNeeded(youtubeUrl)

        val buttonLabel = contact!!.buttonLabel
        val buttonUrl = contact!!.buttonUrl
        // The click lambda re-reads contact.buttonUrl when tapped rather than using the captured
        // buttonUrl, so after a redraw it opens the current contact's link.
        showStickyButtonIfNeeded(buttonLabel, buttonUrl) { stickyButtonClicked(contact!!.buttonUrl) }
    }

    private fun stickyButtonClicked(url: String) {
        this.activity.startActivity(webIntent(url))
    }

    private var contact: Contact? = null
    private var request: ContactRequest? = null

    fun setContactItem() {
        // Takes the first stored Contact with no filter; the result is null when none is stored
        // yet.
        contact = realm.where(Contact::class.java).findFirst()
    }

    private fun fetchData() {
        // Returns while a previous request exists and is not DONE, so at most one request is
        // started at a time; a finished request is replaced.
        if (request != null && request!!.state != BaseRequest.State.DONE) return

        // Only show full loading if there is no data to show
        if (contact == null) isLoading = true

        request = ContactRequest(RequestManager.getInstance())
        request?.callback = object: ContactRequest.Callback {
            // When modified is false, nothing is re-read or redrawn and the current drawing stays
            // on screen.
            override fun onSuccess(modified: Boolean) {
                isLoading = false
                if (modified) {
                    setContactItem()
                    drawInterface()
                }
            }

            override fun onFailure() {
                isLoading = false

                // Example: if context is not an Activity, the safe cast gives null, null != true
                // holds, and the dialog is still shown; it is skipped only for a finishing
                // Activity.
                val context = context
                if ((context as? Activity)?.isFinishing != true) {
                    AlertDialog.Builder(context).apply {
                        setCancelable(false)
                        setTitle(R.string.request_error_title)
                        setMessage(R.string.request_error_message)
                        setPositiveButton(R.string.retry) { _, _ -> fetchData() }
                        // Cancel only dismisses the dialog, leaving whatever contact was already
                        // drawn.
                        setNegativeButton(R.string.cancel) { _, _ -> }
                        show()
                    }
                }
            }
        }
        request?.enqueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending request is cancelled before the Realm it would write into is closed.
        request?.cancelRequest()
        realm.close()
    }
}
