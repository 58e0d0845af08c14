/*
 * A vertical header with a large bold title over a smaller subtitle, both inset 20dp from each
 * side.
 */
package nl.selvalia.elcid.customviews.detailheaders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.font
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class DetailTitleHeaderView(context: Context): _LinearLayout(context) {
    private val titleTextView: TextView
    private val subtitleTextView: TextView

    init {
        orientation = LinearLayout.VERTICAL
        titleTextView = textView {
            typeface = context.font(R.font.agency_fb_bold)
            textSize = 24f
            textColorResource = R.color.textColor
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(20)
            horizontalMargin = dip(20)
        }

        subtitleTextView = textView {
            textSize = 12f
            textColorResource = R.color.tertiaryColor
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(5)
            horizontalMargin = dip(20)
        }
    }


    /**
     * The subtitle defaults to empty, so calling with only a title hides the subtitle. An empty
     * title is hidden along with its 20dp top margin, while the subtitle keeps its own 5dp top
     * margin. Visibility is set again on every call, so a later call with text shows a view that
     * an earlier call hid.
     */
    fun configure(title: String, subtitle: String = "") {
        titleTextView.text = title
        subtitleTextView.text = subtitle
        titleTextView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        subtitleTextView.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
    }
}
