/*
 * Shows one program item as a list row: a cropped thumbnail on the left and a column on the right
 * with the title, a time line and a location line. The view class creates all its child views in
 * init and keeps references to the four that change in lateinit fields. The holder casts its
 * itemView to that class, and onBind copies the item's image, name, display time and joined
 * location titles into those fields. A recycled holder is rebound by calling onBind again, and
 * nothing else needs to be reset.
 */
package nl.selvalia.elcid.adapters.viewholders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.ctx
import nl.selvalia.elcid.extensions.drawableTinted
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.models.realm.ProgramItem

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko._LinearLayout

class ProgramDayViewHolder(context: Context) : RecyclerView.ViewHolder(
    ProgramDayViewHolderView(context)
) {

    /**
     * The cast cannot fail because the constructor always passes a ProgramDayViewHolderView as the
     * item view.
     */
    private val view = itemView as ProgramDayViewHolderView

    fun onBind(programItem: ProgramItem) {
        // Blank URLs are turned into null, and Picasso makes no request for a null path, so the
        // row gets the placeholder image instead of a failed load.
        Picasso.get()
            .load(programItem.imageUrl.takeIf { it.isNotBlank() })
            .fitCenterCrop()
            .fallback(R.drawable.placeholder_image)
            .into(view.imageView)

        view.titleTextView.text = programItem.name
        view.timeTextView.text = programItem.getDisplayTime(ctx)
        // All location titles share one TextView, which is limited to two lines with an ellipsis.
        view.locationTextView.text = programItem.getAllLocationTitles()
    }

    /**
     * The lateinit fields are all set in init, so they can be read as soon as the view has been
     * constructed.
     */
    class ProgramDayViewHolderView(context: Context) : _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var timeTextView: TextView
        lateinit var locationTextView: TextView

        init {
            lparamsMargin(matchParent)
            // White background with the ripple on top
            backgroundDrawable =
                LayerDrawable(arrayOf(ColorDrawable(
                    Color.WHITE
                ),
                        context.selectableItemBackgroundDrawable
                ))

            // The image has a fixed 90dp width and fills the row height. Its 1dp top and bottom
            // margins let a thin strip of the white row background show around it.
            imageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(width = dip(90), height = matchParent) {
                verticalMargin = dip(1)
            }

            // The parent is a horizontal LinearLayout, so this column sits to the right of the
            // image and takes the remaining width.
            verticalLayout {
                horizontalPadding = dip(20)
                verticalPadding = dip(12)

                titleTextView = textView {
                    typeface = context.font(R.font.agency_fb_bold)
                    textSize = 24f
                    textColorResource = R.color.textColor
                    // Long titles stop at two lines and end with an ellipsis.
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams(width = matchParent) {
                    bottomMargin = dip(9)
                }

                // The icon is tinted with the same tertiary color as the time text, so the pair
                // reads as one unit.
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    imageView {
                        setImageDrawable(context.drawableTinted(
                            R.drawable.ic_time_small,
                            context.color(
                                R.color.tertiaryColor
                            )
                        ))
                    }.lparams()

                    timeTextView = textView {
                        textColorResource = R.color.tertiaryColor
                        textSize = 12f
                    }.lparams(width = matchParent) {
                        leftMargin = dip(5)
                    }
                }.lparams(width = matchParent) {
                    bottomMargin = dip(5)
                }

                // Unlike the time row, this row has no gravity of its own. Only the text is
                // centered vertically, so the icon stays at the top when the location wraps onto
                // two lines.
                linearLayout {
                    imageView {
                        setImageDrawable(context.drawableTinted(
                            R.drawable.ic_location_small,
                            context.color(
                                R.color.tertiaryColor
                            )
                        ))
                    }.lparams()

                    locationTextView = textView {
                        textColorResource = R.color.tertiaryColor
                        textSize = 12f
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = matchParent) {
                        gravity = Gravity.CENTER_VERTICAL
                        leftMargin = dip(5)
                    }
                }.lparams(width = matchParent)
            }.lparams(width = matchParent)
        }
    }

}
