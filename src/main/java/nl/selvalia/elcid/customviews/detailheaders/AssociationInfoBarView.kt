/*
 * A 42dp info bar with three equal columns for member count, contribution and type, each a small
 * caption above a value. The columns sit in a horizontal row split by 1dp divider lines, and a
 * separate 1dp line at the bottom edge forms the lower border. The constructor creates the three
 * columns and keeps them in fields. Later, setAllTexts fills only their value texts, while the
 * captions stay fixed from string resources.
 */
package nl.selvalia.elcid.customviews.detailheaders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AutoResizeTextView
import nl.selvalia.elcid.extensions.font
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout

class AssociationInfoBarView(context: Context): _FrameLayout(context) {
    private lateinit var memberCountInfoItemView: InfoItemView
    private lateinit var contributionInfoItemView: InfoItemView
    private lateinit var typeInfoItemView: InfoItemView

    init {
        layoutParams = FrameLayout.LayoutParams(matchParent, context.dip(42))
        // With clipToPadding off, children can still draw inside the 1dp bottom padding instead of
        // being cut off there.
        bottomPadding = dip(1)
        clipToPadding = false

        val borderColor = Color.parseColor("#D1D0D4")

        linearLayout {
            // The divider is 1dp wide with no set height. SHOW_DIVIDER_MIDDLE draws it only
            // between items, so three columns give two lines.
            dividerDrawable = GradientDrawable().apply {
                setColor(borderColor)
                setSize(dip(1), 0)
            }
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

            memberCountInfoItemView = infoItemView(R.string.associations_members)
            contributionInfoItemView = infoItemView(R.string.associations_contribution)
            typeInfoItemView = infoItemView(R.string.associations_type)

        }.layoutParams = FrameLayout.LayoutParams(matchParent, context.dip(42))

        view {
            backgroundColor = borderColor
        }.layoutParams = FrameLayout.LayoutParams(matchParent, dip(1), Gravity.BOTTOM)
    }


    fun setAllTexts(memberCount: String, contribution: String, type: String) {
        memberCountInfoItemView.textView.text = memberCount
        contributionInfoItemView.textView.text = contribution
        typeInfoItemView.textView.text = type
    }


    /**
     * Width 0 with weight 1 makes each of the three columns take one third of the row width.
     */
    private fun _LinearLayout.infoItemView(name: Int) = ankoView({ InfoItemView(it, name) }, theme = 0) {}.apply {
        layoutParams = LinearLayout.LayoutParams(0, matchParent, 1f)
    }


    private class InfoItemView(context: Context, name: Int): _LinearLayout(context) {
        val textView: TextView

        init {
            horizontalPadding = context.dip(10)
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL

            // This Anko textView call builds the caption from the name string resource. It is not
            // the textView field, which is assigned below to the value view.
            textView {
                setTextColor(Color.parseColor("#909090"))
                textSize = 10f
                typeface = context.font(R.font.agency_fb_bold)
                isAllCaps = true
                setText(name)

            }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)

            // The value text stays on one line and ends with an ellipsis when it does not fit.
            textView = ankoView({ AutoResizeTextView(it) }, theme = 0) {
                textColorResource = R.color.tertiaryColor
                textSize = 15f
                gravity = Gravity.CENTER_HORIZONTAL
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(matchParent, wrapContent)
        }
    }
}
