/*
 * Builds a drawer screen that lists association types: a toolbar above a pull-to-refresh area
 * holding a list and an empty-state message. The list and the message share one frame, so the
 * message, hidden at first, can be shown in the list's place. The refresh layout, list and message
 * are kept in fields for use after construction, and setRefreshing drives the refresh spinner.
 */
package nl.selvalia.elcid.screens.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.flexibledivider.HorizontalDividerItemDecoration
import nl.selvalia.elcid.extensions.dip
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.extensions.string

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

@SuppressLint("ViewConstructor")
class AssociationTypeScreenView(context: Context) :
  BaseDrawerScreenView(context) {

  lateinit var refreshLayout: SwipeRefreshLayout
  lateinit var recyclerView: RecyclerView
  lateinit var emptyView: TextView

  init {
    val ui = context.UI {
      verticalLayout {
        defaultToolbar()

        // SwipeRefreshLayout takes a single child, so the list and the empty message are wrapped
        // in one frame layout instead of being added directly.
        refreshLayout = swipeRefreshLayout {
          frameLayout {
            recyclerView = recyclerView {
              // A vertical linear layout manager, so items show as a single scrolling column.
              layoutManager = LinearLayoutManager(context)
              addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .positionInsideItem(true)
                .showLastDivider()
                .build())
            }.lparams(width = matchParent, height = matchParent)

            // Overlaps the list inside the frame and starts as GONE; with the 90 dp top margin and
            // 40 dp padding, its text sits well below the toolbar when shown.
            emptyView = textView(context.string(R.string.associations_empty)) {
              gravity = Gravity.CENTER_HORIZONTAL
              textColorResource = R.color.textColor
              textSize = 18f
              padding = dip(40)
              visibility = View.GONE
              setLineSpacingMult(1.2f)
            }.lparams(width = matchParent, height = matchParent) {
              topMargin = 90.dip()
            }
          }.lparamsMargin(matchParent, matchParent)
        }.lparams(width = matchParent, height = matchParent)
      }.lparamsMargin(matchParent, matchParent)
    }

    // The built hierarchy is passed to setupView from the base class only after every field above
    // has been assigned.
    setupView(ui.view)
  }

  /**
   * Posted instead of set directly, so the spinner state is applied on the UI thread through the
   * view's message queue, even when called before the layout is attached and measured.
   */
  fun setRefreshing(refreshing: Boolean) {
    refreshLayout.post { refreshLayout.isRefreshing = refreshing }
  }
}
