/*
 * Fills the header area provided by BaseDetailScreenView with a full-width title header, a social
 * row 18dp below it, and a 15dp blank space. The title header and social row are kept as fields so
 * callers can bind them.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context

import nl.selvalia.elcid.customviews.detailheaders.DetailTitleHeaderView
import nl.selvalia.elcid.customviews.detailheaders.SocialRowView
import nl.selvalia.elcid.extensions.lparamsMargin

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space

class ContactDetailScreenView(context: Context) : BaseDetailScreenView(context) {

    lateinit var titleHeaderView : DetailTitleHeaderView
    lateinit var socialRowView: SocialRowView

    init {
        headerContainer.apply {
            titleHeaderView = ankoView({ DetailTitleHeaderView(it) }, theme = 0) {}.lparamsMargin(matchParent)
            socialRowView = ankoView({ SocialRowView(it) }, theme = 0) {}.lparamsMargin(matchParent) {
                topMargin = dip(18)
            }
            // A fixed 15dp gap below the social row, with nothing drawn in it.
            space().lparamsMargin(matchParent, dip(15))
        }
    }
}
