/*
 * Builds a program day list screen in code: a toolbar above a pull-to-refresh area. Inside that
 * area, a frame stacks a divided list and a hidden empty-state message. Anko builds the tree
 * without attaching it, and setupView receives the root. Callers fill recyclerView, toggle
 * emptyView when the day has no items, and control the spinner through setRefreshing.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.flexibledivider.HorizontalDividerItemDecoration
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.dip
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.extensions.string
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class ProgramDayScreenView(context: Context) : BaseScreenView(context) {

    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: TextView

    init {
        // With setContentView false, the built layout is not attached automatically, and ui.view
        // supplies the root instead.
        val ui = AnkoContextImpl(context, context, false)
        ui.verticalLayout {
            defaultToolbar()
            refreshLayout = swipeRefreshLayout {
                frameLayout {
                    recyclerView = recyclerView {
                        layoutManager = LinearLayoutManager(context)
                        // Dividers sit inside each item's bounds, and one also follows the final
                        // item.
                        addItemDecoration(HorizontalDividerItemDecoration.Builder(context).positionInsideItem(true).showLastDivider().build())
                    }.lparams(matchParent, matchParent)

                    // The message is declared after the list, so it overlays the list when shown
                    // and starts out hidden.
                    emptyView = textView(context.string(R.string.program_day_empty)) {
                        textSize = 18f
                        gravity = Gravity.CENTER_HORIZONTAL
                        visibility = View.GONE
                        textColorResource = R.color.textColor
                        padding = dip(40)
                        setLineSpacingMult(1.2f)
                    }.lparams(width = matchParent, height = matchParent) {
                        // This margin is larger than the one on the news screen: 120 dp plus the
                        // 40 dp padding puts the text about 160 dp down.
                        topMargin = 120.dip()
                    }
                }.lparamsMargin(matchParent, matchParent)
            }.apply {
                // These are explicit LinearLayout params, because the vertical layout is the
                // parent that must size this view to fill.
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            }
        }.lparamsMargin(matchParent, matchParent)
        setupView(ui.view)
    }

    fun setRefreshing(refreshing: Boolean) {
        // The update is deferred through the view's message queue, so it still takes effect when
        // called before the first layout.
        refreshLayout.post {
            refreshLayout.isRefreshing = refreshing
        }
    }
}
