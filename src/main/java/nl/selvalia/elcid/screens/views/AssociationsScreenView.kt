/*
 * Builds the associations screen as a vertical stack: the standard toolbar sits above a
 * pull-to-refresh area, and inside it a list and an empty-state message share one full-size frame.
 * The finished layout goes to setupView, so it gets BaseScreenView's status-bar offset. The list,
 * empty view and refresh layout stay exposed as lateinit fields, so callers can fill, toggle and
 * drive them once construction finishes.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.flexibledivider.HorizontalDividerItemDecoration
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.extensions.setLineSpacingMult

import org.jetbrains.anko.UI
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout

class AssociationsScreenView(context: Context) : BaseScreenView(context) {

    lateinit var recyclerView : RecyclerView
    lateinit var emptyView : TextView
    lateinit var refreshLayout : SwipeRefreshLayout

    init {
        setupView(context.UI {
            verticalLayout {
                defaultToolbar()
                refreshLayout = swipeRefreshLayout {

                    // SwipeRefreshLayout takes a single content child, so this frame wraps both
                    // the list and the empty message and both sit inside the pull-to-refresh area.
                    frameLayout {

                        recyclerView = recyclerView {
                            layoutManager = LinearLayoutManager(context)
                            addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                                .positionInsideItem(true)
                                .showLastDivider()
                                .build())
                        }.lparams(matchParent, matchParent)

                        // Covers the same area as the list but starts GONE, so only the list shows
                        // until a caller changes its visibility. Its text is read once from
                        // R.string.associations_empty when the view is built.
                        emptyView = textView(context.string(R.string.associations_empty)) {
                            gravity = Gravity.CENTER_HORIZONTAL
                            textColorResource = R.color.textColor
                            textSize = 18f
                            padding = dip(40)
                            visibility = View.GONE
                            setLineSpacingMult(1.2f)
                        }.lparams(matchParent, matchParent)
                    }.lparamsMargin(matchParent, matchParent)
                }.lparams(matchParent, matchParent)
            }.lparamsMargin(matchParent, matchParent)
        }.view)
    }

    /**
     * Posts the change to the refresh layout's message queue, so it runs on the UI thread after
     * pending work. This also holds when it is called during setup, before the layout has been
     * laid out.
     */
    fun setRefreshing(refreshing : Boolean) {
        refreshLayout.post {
            refreshLayout.isRefreshing = refreshing
        }
    }
}
