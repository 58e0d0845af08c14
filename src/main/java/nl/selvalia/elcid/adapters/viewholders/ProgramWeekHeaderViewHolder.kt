/*
 * Builds the header row of a program week list: a bordered numeric text field for a group number
 * above a grey, centered subtitle, stacked vertically. The holder casts its itemView back to the
 * custom view class and forwards updateSubtitle to it, which swaps the subtitle text depending on
 * whether a group is set. The field drops its own focus when the user presses the Done key.
 */
package nl.selvalia.elcid.adapters.viewholders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.ClearableEditText
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.defaultStyle
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.setLineSpacingMult

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent

class ProgramWeekHeaderViewHolder(context: Context) : RecyclerView.ViewHolder(ProgramWeekHeaderViewHolderView(context)) {

    /**
     * The cast always succeeds because the constructor passes a ProgramWeekHeaderViewHolderView as
     * the itemView.
     */
    val view = itemView as ProgramWeekHeaderViewHolderView

    fun updateSubtitle(hasGroup: Boolean) {
        view.updateSubtitle(hasGroup)
    }

    class ProgramWeekHeaderViewHolderView(context: Context) : _LinearLayout(context) {

        val subtitleTextView: TextView
        val groupEditText: EditText

        init {
            lparamsMargin(matchParent)
            orientation = LinearLayout.VERTICAL
            horizontalPadding = dip(40)
            topPadding = dip(25)
            bottomPadding = dip(20)
            groupEditText = ankoView({ ClearableEditText(it) }, theme = 0) {
                defaultStyle()
                setSingleLine()
                textSize = 17f
                hintResource = R.string.program_week_header_textfield_hint

                // Each field gets its own GradientDrawable: a white rectangle with a 1dp border in
                // formBorderColor, and square corners since no radius is set.
                backgroundDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                    setStroke(dip(1), context.color(R.color.formBorderColor))
                }

                gravity = Gravity.CENTER_VERTICAL

                horizontalPadding = dip(16)

                // The number class alone, so the field shows a number keypad.
                inputType = InputType.TYPE_CLASS_NUMBER
                // Puts a Done key on the keypad; the listener below reacts to that action.
                imeOptions = EditorInfo.IME_ACTION_DONE
                // Drop focus once the user confirms the input
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Posting defers clearFocus until the current editor action handling has
                        // finished, instead of dropping focus in the middle of it.
                        post { clearFocus() }
                    }
                    // Returning false leaves the action unconsumed, so the default handling of
                    // Done still runs, such as hiding the soft keyboard.
                    false
                }
            }.lparams(width = matchParent, height = dip(47)) {
                bottomMargin = dip(13)
            }
            // Starts with the no-group subtitle; updateSubtitle replaces it later.
            subtitleTextView = textView {
                horizontalPadding = dip(14)
                textColor = Color.parseColor("#A8A8A8")
                textSize = 12f
                gravity = Gravity.CENTER
                setLineSpacingMult(1.16f)
                setText(R.string.program_week_header_subtitle)
            }.lparams(width = matchParent, height = wrapContent)
        }

        fun updateSubtitle(hasGroup: Boolean) {
            // True picks the group variant; false restores the default text set in init, so
            // calling this with either value can undo the other.
            val stringRes = if (hasGroup) R.string.program_week_header_subtitle_group else R.string.program_week_header_subtitle
            subtitleTextView.textResource = stringRes
        }
    }
}
