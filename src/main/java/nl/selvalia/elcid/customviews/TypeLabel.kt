/*
 * An all-caps bold label in black on the accent colour, with a small and a large preset that each
 * set text size and padding together.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.view.View
import android.widget.TextView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.lparamsMargin
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class TypeLabel(context: Context): TextView(context) {

    init {
        drawTypeLabel()
    }

    /**
     * Attrs
     */

    private fun drawTypeLabel() {
        lparamsMargin(wrapContent, wrapContent)

        val padding = dip(15)
        // The 15dp padding set here is replaced at once by setSmallTypeLabel, so a new label
        // starts small: 10dp padding on the sides and 3dp above and below.
        setPadding(padding, padding, padding, padding)
        typeface = context.font(R.font.agency_fb_bold)
        textColorResource = R.color.black
        backgroundColorResource = R.color.colorAccent
        isAllCaps = true
        setSmallTypeLabel()
    }


    /**
     * Helpers
     */

    fun setLargeTypeLabel() {
        setTextSize(16f)
        horizontalPadding = dip(15)
        verticalPadding = dip(3)
    }


    fun setSmallTypeLabel() {
        setTextSize(12f)
        horizontalPadding = dip(10)
        verticalPadding = dip(3)
    }


    fun setLabelText(text: String) {
        // Empty text uses GONE, so the label takes no layout space, and any other text makes it
        // visible again.
        visibility = if (text.isEmpty()) { View.GONE } else { View.VISIBLE }
        setText(text)
    }
}
