/*
 * Fills the header container from BaseDetailScreenView with an info bar, a title header and a
 * social row, in that order, all full width and ending in a spacer.
 */
package nl.selvalia.elcid.screens.views

import android.annotation.SuppressLint
import android.content.Context

import nl.selvalia.elcid.customviews.detailheaders.AssociationInfoBarView
import nl.selvalia.elcid.customviews.detailheaders.DetailTitleHeaderView
import nl.selvalia.elcid.customviews.detailheaders.SocialRowView
import nl.selvalia.elcid.extensions.lparamsMargin

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space

@SuppressLint("ViewConstructor")
class AssociationDetailScreenView(context: Context) : BaseDetailScreenView(context) {
  /**
   * Assigned in the init block, so all three are set once construction finishes.
   */
  lateinit var associationInfoBarView: AssociationInfoBarView
  lateinit var titleHeaderView: DetailTitleHeaderView
  lateinit var socialRowView: SocialRowView

  init {
    headerContainer.apply {
      associationInfoBarView = ankoView({ AssociationInfoBarView(it) }, theme = 0) {}.lparamsMargin(matchParent)
      titleHeaderView = ankoView({ DetailTitleHeaderView(it) }, theme = 0) {}.lparamsMargin(matchParent)
      // The 18 dp top margin separates the social row from the title header above it.
      socialRowView = ankoView({ SocialRowView(it) }, theme = 0) {}.lparamsMargin(matchParent) {
        topMargin = dip(18)
      }
      // Trailing 15 dp spacer leaves a gap below the social row.
      space().lparamsMargin(matchParent, dip(15))
    }
  }
}
