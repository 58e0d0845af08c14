/*
 * Shows one day of a program week as a tappable row, with a square image on the left and the
 * weekday above a "day month" line on the right. The view class builds the layout once and exposes
 * the image and both text views through lateinit fields. onBind fills them from a ProgramDay,
 * loading the image with Picasso, and each later bind overwrites what the previous one set.
 */
package nl.selvalia.elcid.adapters.viewholders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AspectRatioImageView
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.models.ProgramDay

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class ProgramWeekViewHolder(context: Context) : RecyclerView.ViewHolder(ProgramWeekViewHolderView(context)) {

    private val view = itemView as ProgramWeekViewHolderView

    fun onBind(programDay: ProgramDay) {
        // Joined with one space, so a day of 12 and a month of March give "12 March".
        val date = "${programDay.day} ${programDay.month}"

        // A blank URL loads nothing, so the fallback placeholder is shown
        Picasso.get()
            .load(programDay.imageUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.imageView)

        view.titleTextView.text = programDay.weekDay
        view.subtitleTextView.text = date
    }

    class ProgramWeekViewHolderView(context: Context) : _LinearLayout(context) {

        /**
         * These are assigned in init, so they are set before onBind can read them.
         */
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var subtitleTextView: TextView

        init {
            lparamsMargin(matchParent)

            // A white base layer sits under the theme's selectable background, so the press
            // feedback draws over an opaque fill rather than over whatever lies behind the row.
            backgroundDrawable = LayerDrawable(
                arrayOf(
                    ColorDrawable(Color.WHITE),
                    context.selectableItemBackgroundDrawable
                )
            )

            gravity = Gravity.CENTER_VERTICAL

            // CENTER_CROP fills the fixed 90x90 dp square, cropping whichever side of the image is
            // longer.
            imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(width = dip(90), height = dip(90)) {
                verticalMargin = dip(1)
            }

            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                leftPadding = dip(15)

                titleTextView = textView {
                    typeface = context.font(R.font.agency_fb)
                    textSize = 22f
                    textColorResource = R.color.textColor
                }.lparams(width = matchParent, height = wrapContent)
                subtitleTextView = textView {
                    textSize = 14f
                    textColorResource = R.color.tertiaryColor
                }.lparams(width = wrapContent, height = wrapContent)
            }.lparamsMargin(matchParent, matchParent)
        }
    }
}
