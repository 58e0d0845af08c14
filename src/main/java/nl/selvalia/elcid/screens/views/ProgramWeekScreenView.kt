/*
 * Builds the program week screen with the Anko DSL: a toolbar above a swipe-to-refresh container,
 * which wraps a frame holding a list and an empty-state text at full size. The init block assigns
 * all three lateinit fields while building the layout, so they are set once construction returns.
 * The list and the message share the frame, so code outside this class shows or hides each one.
 * setRefreshing posts the change to the refresh layout instead of applying it at once.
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
import nl.selvalia.elcid.extensions.focusBeforeDescendants
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.extensions.string
import org.jetbrains.anko.UI
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * View for program screen
 */
class ProgramWeekScreenView(context: Context) : BaseDrawerScreenView(context) {
    /**
     * No adapter is set on this list here; it only gets a vertical layout manager and dividers.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: TextView
    lateinit var refreshLayout: SwipeRefreshLayout

    init {
        setupView(context.UI {
            verticalLayout {
                focusBeforeDescendants()
                defaultToolbar()
                refreshLayout = swipeRefreshLayout {
                    frameLayout {
                        recyclerView = recyclerView {
                            layoutManager = LinearLayoutManager(context)
                            addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                                    .positionInsideItem(true)
                                    .showLastDivider()
                                    .build())
                        }.lparams(matchParent, matchParent)

                        // Starts GONE. Its 120dp top margin and 40dp padding place the text well
                        // below the top of the frame.
                        emptyView = textView(context.string(R.string.program_week_empty)) {
                            gravity = Gravity.CENTER_HORIZONTAL
                            setTextColorResource(R.color.textColor)
                            textSize = 18f
                            padding = dip(40)
                            visibility = View.GONE
                            setLineSpacingMult(1.2f)
                        }.lparams(matchParent, matchParent) {
                            topMargin = dip(120)
                        }
                    }.lparamsMargin(matchParent, matchParent)
                }.lparams(matchParent, matchParent)
            }.lparamsMargin(matchParent, matchParent)
        }.view)
    }

    fun setRefreshing(refreshing: Boolean) {
        // Posting defers the assignment to the view's message queue, after any pending layout.
        // Calls made before the view is laid out therefore still take effect.
        refreshLayout.post {
            refreshLayout.isRefreshing = refreshing
        }
    }

}
