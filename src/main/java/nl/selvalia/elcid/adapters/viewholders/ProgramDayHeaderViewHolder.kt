/*
 * Builds a static list header: a vertical column with a SponsorView on top and a grey, upper-cased
 * section title below it. No bind method exists, so every instance shows the same content once it
 * is constructed.
 */
package nl.selvalia.elcid.adapters.viewholders

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.SponsorView
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.string

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko._LinearLayout

class ProgramDayHeaderViewHolder(context: Context) : RecyclerView.ViewHolder(
    ProgramDayHeaderViewHolderView(context)
) {

    private class ProgramDayHeaderViewHolderView(context: Context) :
        _LinearLayout(context) {

        init {
            lparamsMargin(matchParent)
            orientation = LinearLayout.VERTICAL

            // A theme of 0 makes Anko use the parent's context unwrapped, and the empty block
            // means SponsorView sets up its own content.
            ankoView({ SponsorView(it) }, theme = 0) {}
            textView {
                // toUpperCase with no argument follows the device's default locale.
                text = context.string(R.string.program_day_section_title).toUpperCase()

                setTextColor(Color.parseColor("#888888"))
                textSize = 12f
                horizontalPadding = dip(20)
                verticalPadding = dip(12)
            }.lparams(width = matchParent)
        }
    }

}
