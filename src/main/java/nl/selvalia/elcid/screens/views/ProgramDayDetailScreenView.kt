/*
 * Builds the header of a program day detail screen. It adds a full-width title-and-location header
 * view and then a 15 dp spacer to the header container from the base detail view.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import nl.selvalia.elcid.customviews.detailheaders.DetailTitleLocationHeaderView
import nl.selvalia.elcid.extensions.lparamsMargin
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space

class ProgramDayDetailScreenView : BaseDetailScreenView {

    lateinit var titleHeaderView: DetailTitleLocationHeaderView

    constructor(context: Context) : super(context)

    /**
     * This runs after the superclass constructor, so headerContainer is already set.
     */
    init {
        with(headerContainer) {
            titleHeaderView = ankoView({ DetailTitleLocationHeaderView(it) }, theme = 0) {}.lparamsMargin(width = matchParent)
            space {}.lparamsMargin(width = matchParent, height = dip(15))
        }
    }
}
