/*
 * Shows one association, looked up by id in a Realm instance that lives as long as the screen and
 * is closed in onDestroy. viewCreated fills the header, info bar, title, social row, text and
 * optional YouTube and sticky buttons from the stored record. When no record has that id, it
 * navigates back instead.
 */
package nl.selvalia.elcid.screens

import nl.selvalia.elcid.extensions.defaultRealm
import nl.selvalia.elcid.extensions.webIntent
import nl.selvalia.elcid.models.realm.Association
import nl.selvalia.elcid.screens.views.AssociationDetailScreenView

class AssociationDetailScreen(private val assocationId: Int): BaseDetailScreen<AssociationDetailScreenView>() {

    private val realm = defaultRealm()
    /**
     * Assigned only when the lookup in viewCreated succeeds; stickyButtonClicked relies on this,
     * since its handler is registered only after the assignment.
     */
    private lateinit var association: Association

    override fun createView(): AssociationDetailScreenView =
        AssociationDetailScreenView(context)

    override fun viewCreated() {
        super.viewCreated()

        val foundAssociation = realm
            .where(Association::class.java)
            .equalTo("id", assocationId)
            .findFirst()
        // Returning here leaves association unset and the view unfilled, and the posted goBack
        // runs after the current call has finished.
        if (foundAssociation == null) {
            // Go back once the current view setup has finished
            view.post {
                navigator.goBack()
            }
            return
        }
        association = foundAssociation
        view.loadHeaderImageUrl(association.detailImageUrl)
        showYoutubeButtonIfNeeded(association.youtubeUrl)
        view.associationInfoBarView.setAllTexts(association.memberCount.toString(), association.contributionDisplayPrice, association.associationType)
        view.titleHeaderView.configure(association.title, association.subtitle)
        view.socialRowView.setSocialData(association.socialButtonsJson)
        view.textView.text = association.text
        showStickyButtonIfNeeded(association.buttonTitle, association.buttonUrl) {
            stickyButtonClicked()
        }
    }

    private fun stickyButtonClicked() {
        activity.startActivity(webIntent(association.buttonUrl))
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }
}
