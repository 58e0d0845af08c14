/*
 * Lays out a pull-to-refresh info list: a toolbar above a SwipeRefreshLayout wrapping a divided
 * RecyclerView and a hidden empty-state text. init builds the tree with Anko, assigning the three
 * fields as it goes, then hands the root to the base drawer view. setRefreshing controls the
 * spinner afterwards.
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
import nl.selvalia.elcid.extensions.defaultToolbar
import nl.selvalia.elcid.extensions.dip
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.extensions.string
import org.jetbrains.anko.createAnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

@SuppressLint("ViewConstructor")
class InfoScreenView(context: Context) : BaseDrawerScreenView(context) {

	lateinit var refreshLayout: SwipeRefreshLayout
	lateinit var recyclerView: RecyclerView
	lateinit var emptyView: TextView

	init {
		val ankoContext = context.createAnkoContext(context, {
			verticalLayout {

				defaultToolbar()

				refreshLayout = swipeRefreshLayout {

					// SwipeRefreshLayout expects one child, so the list and the empty text share a
					// single FrameLayout and both fill it.
					frameLayout {

						recyclerView = recyclerView {
							layoutManager = LinearLayoutManager(context)
							addItemDecoration(
								HorizontalDividerItemDecoration.Builder(context)
									.positionInsideItem(true)
									.showLastDivider()
									.build()
							)

						}.lparams(width = matchParent, height = matchParent)

						emptyView = textView(context.string(R.string.info_empty)) {
							textColorResource = R.color.textColor
							gravity = Gravity.CENTER_HORIZONTAL
							padding = dip(40)
							// Hidden at first; 40dp padding plus the 90dp top margin puts the text
							// about 130dp down, e.g. 390px at density 3.
							visibility = View.GONE
							textSize = 18f
							setLineSpacingMult(1.2f)

						}.lparams(width = matchParent, height = matchParent) {
							topMargin = dip(90)
						}
					}.lparamsMargin(width = matchParent, height = matchParent)
				}.lparams(width = matchParent, height = matchParent)
			}.lparamsMargin(width = matchParent, height = matchParent)
		})

		// By this point the builder lambda has run, so every lateinit field is set before the root
		// is handed on.
		setupView(ankoContext.view)
	}

	fun setRefreshing(refreshing: Boolean){
		// post runs the change on the UI thread's queue, so this is callable from background work
		// too.
		refreshLayout.post{
			refreshLayout.isRefreshing = refreshing
		}
	}
}
