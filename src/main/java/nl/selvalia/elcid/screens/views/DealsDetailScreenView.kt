/*
 * Adds a full-width title header, then a 15dp blank space, into the base class's headerContainer.
 * The order puts the gap between the header and whatever follows.
 */
package nl.selvalia.elcid.screens.views

import android.annotation.SuppressLint
import android.content.Context
import nl.selvalia.elcid.customviews.detailheaders.DetailTitleHeaderView
import nl.selvalia.elcid.extensions.lparamsMargin
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space

@SuppressLint("ViewConstructor")
class DealsDetailScreenView(context: Context) : BaseDetailScreenView(context) {

	lateinit var titleHeaderView: DetailTitleHeaderView

	init {
		headerContainer.apply {
			// A theme of 0 makes Anko build the header with the parent context rather than a
			// themed wrapper.
			titleHeaderView = ankoView({ DetailTitleHeaderView(it) }, theme = 0) {
			}.lparamsMargin(width = matchParent)

			space().lparamsMargin(width = matchParent, height = dip(15))
		}
	}
}
