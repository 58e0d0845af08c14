/*
 * Builds a header in code from three stacked parts: a large bold title, then a row with a tinted
 * time icon and text, then a row with a tinted location icon and text. All child views are created
 * once in init. `configure` only sets the three texts, so it can be called any number of times
 * after construction.
 */
package nl.selvalia.elcid.customviews.detailheaders

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.drawableTinted
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class DetailTitleLocationHeaderView(context: Context) : _LinearLayout(context) {

    private val titleTextView: TextView
    /**
     * These are `lateinit var` because they are assigned inside the nested `linearLayout` lambdas,
     * where Kotlin does not allow a `val` to be initialized; `titleTextView` is assigned directly
     * in init, so it can stay a `val`.
     */
    private lateinit var timeTextView: TextView
    private lateinit var locationTextView: TextView

    init {
        orientation = LinearLayout.VERTICAL

        titleTextView = textView {
            typeface = context.font(R.font.agency_fb_bold)
            textSize = 24f
            textColorResource = R.color.textColor
        }.lparams(matchParent, wrapContent) {
            // Every spacing value goes through `dip` so margins scale with screen density rather
            // than being raw pixels.
            topMargin = context.dip(20)
            bottomMargin = context.dip(5)
            horizontalMargin = context.dip(20)
        }

        linearLayout {
            // Row-level gravity vertically centres the time icon against its text.
            gravity = Gravity.CENTER_VERTICAL

            imageView {
                setImageDrawable(context.drawableTinted(R.drawable.ic_time_small, context.color(R.color.tertiaryColor)))
            }.lparams(wrapContent, wrapContent) {}

            timeTextView = textView {
                textColorResource = R.color.tertiaryColor
                textSize = 14f
            }.lparams(matchParent, wrapContent) {
                leftMargin = context.dip(5)
            }

        }.lparams(matchParent, wrapContent) {
            horizontalMargin = context.dip(20)
            bottomMargin = context.dip(5)
        }


        linearLayout {
            imageView {
                setImageDrawable(context.drawableTinted(R.drawable.ic_location_small, context.color(R.color.tertiaryColor)))
            }.lparams(wrapContent, wrapContent) {}

            locationTextView = textView {
                textColorResource = R.color.tertiaryColor
                textSize = 14f
            }.lparams(matchParent, wrapContent) {
                leftMargin = context.dip(5)
                // This is the text's layout gravity within the location row, unlike the time row,
                // which sets gravity on the row itself.
                gravity = Gravity.CENTER_VERTICAL
            }

        }.lparams(matchParent, wrapContent) {
            horizontalMargin = context.dip(20)
        }

    }

    fun configure(title: String, time: String, location: String) {
        titleTextView.text = title
        timeTextView.text = time
        locationTextView.text = location
    }
}
