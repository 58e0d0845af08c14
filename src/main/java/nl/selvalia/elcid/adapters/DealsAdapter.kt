/*
 * Shows Realm deal results in a RecyclerView as a sponsor header at position 0, one large image
 * card at position 1 and compact rows after that. getItemViewType picks the row kind from the
 * position alone. onCreateViewHolder builds the matching holder and wires the click listener.
 * onBindViewHolder then turns the adapter position into a deal index through realToItemIndex, with
 * itemIndexOffset reserving one slot for the header. Row views are built in code with Anko, and
 * images load through Picasso.
 */
package nl.selvalia.elcid.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.realm.RealmResults

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AspectRatioFrameLayout
import nl.selvalia.elcid.customviews.AspectRatioImageView
import nl.selvalia.elcid.customviews.SponsorView
import nl.selvalia.elcid.customviews.TypeLabel
import nl.selvalia.elcid.extensions.dipf
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.models.realm.Deal

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class DealsAdapter(
    adapterData: RealmResults<Deal>
) : BaseRealmAdapter<Deal, RecyclerView.ViewHolder>(adapterData) {
    /**
     * Only holders created while this is non-null get a click handler, so set it before the list
     * first creates its views.
     */
    var onItemClickListener: ((deal: Deal) -> Unit)? = null

    /**
     * Counts only deals, so the adapter reports empty even though getItemCount still returns 1 for
     * the header row.
     */
    override fun isEmpty(): Boolean = adapterData.isEmpty()
    private val viewTypeNormal = 1
    private val viewTypeBig = 2
    private val viewTypeHeader = 3

    /**
     * Never bound in onBindViewHolder, so the SponsorView shows only what it sets up itself.
     */
    class HeaderViewHolder(context: Context) : RecyclerView.ViewHolder(SponsorView(context)) {
        val view: SponsorView = itemView as SponsorView
    }

    class DealBigView(context: Context) : AspectRatioFrameLayout(context) {
        val imageView: ImageView
        lateinit var typeLabel: TypeLabel
        lateinit var titleTextView: TextView

        init {
            lparamsMargin(matchParent)
            foreground = context.selectableItemBackgroundDrawable
            aspectRatio = 0.46f
            imageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(matchParent, matchParent)
            // Darkens the bottom 80dp from 76/255 alpha black at the bottom edge to fully
            // transparent above, keeping the white title readable on light photos.
            view {
                background = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(Color.argb(76, 0, 0, 0), Color.argb(0, 0, 0, 0))
                )
            }.lparams(matchParent, dip(80)) {
                gravity = Gravity.BOTTOM
            }
            verticalLayout {
                typeLabel = ankoView({ TypeLabel(it) }, theme = 0) {
                }.lparams()
                // Called after the label is added to the layout, on the freshly created TypeLabel.
                typeLabel.setLargeTypeLabel()
                titleTextView = textView {
                    id = View.generateViewId()
                    textColorResource = R.color.white
                    typeface = context.font(R.font.agency_fb_bold)
                    textSize = 24f
                    maxLines = 2
                    setLineSpacingMult(1f)
                    padding = dip(15)
                    // Adds a 1dp-radius shadow offset 1dp downward in black at 127/255 alpha.
                    setShadowLayer(1f.dipf(), 0f, 1f.dipf(), Color.argb(127, 0, 0, 0))
                }.lparams(width = matchParent) {
                    gravity = Gravity.BOTTOM
                }
            }.lparams(width = matchParent) {
                gravity = Gravity.BOTTOM
            }

        }
    }

    class DealBigViewHolder(context: Context) : RecyclerView.ViewHolder(DealBigView(context)) {
        private val view: DealBigView = itemView as DealBigView

        fun onBind(item: Deal) {
            // A blank URL is turned into null instead of being sent to Picasso as a request.
            Picasso.get().load(item.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)
            view.typeLabel.setLabelText(item.label)
            view.titleTextView.text = item.title
        }


    }

    class DealView(context: Context) : _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var typeLabel: TypeLabel

        init {
            lparamsMargin(matchParent)
            // Layers the selectable background over solid white, so the touch feedback draws on an
            // opaque row.
            background = LayerDrawable(
                arrayOf(
                    ColorDrawable(Color.WHITE),
                    context.selectableItemBackgroundDrawable
                )
            )
            padding = dip(15)
            linearLayout {
                // The height is fixed at 80dp and the width is passed as 0, with height set as the
                // dominant measurement for the 1.375 ratio.
                imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                    aspectRatio = 1.375f
                    dominantMeasurement = AspectRatioImageView.MEASUREMENT_HEIGHT
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(0, dip(80)) {
                    rightMargin = dip(15)
                }
                verticalLayout {
                    titleTextView = textView {
                        textColorResource = R.color.textColor
                        typeface = context.font(R.font.agency_fb)
                        textColorResource = R.color.textColor
                        textSize = 22f
                        maxLines = 2
                        // Titles longer than two lines are cut off with a trailing ellipsis.
                        ellipsize = TextUtils.TruncateAt.END

                    }.lparams(width = matchParent)

                    typeLabel = ankoView({ TypeLabel(it) }, theme = 0) {
                    }.lparams {
                        topMargin = dip(5)
                    }
                }.lparams(width = matchParent) {
                    gravity = Gravity.CENTER_VERTICAL
                }

            }.lparams(matchParent, matchParent)
        }
    }

    class DealViewHolder(context: Context) : RecyclerView.ViewHolder(DealView(context)) {
        private val view: DealView = itemView as DealView

        fun onBind(item: Deal) {
            Picasso.get().load(item.imageUrl.takeIf { it.isNotBlank() })
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)
            view.titleTextView.text = item.title
            view.typeLabel.setLabelText(item.label)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            viewTypeHeader -> HeaderViewHolder(parent.context)
            viewTypeBig -> DealBigViewHolder(parent.context)
            else -> DealViewHolder(parent.context)
        }

        if (onItemClickListener != null) {
            // The deal is looked up when the click happens, not when the holder is created,
            // because a recycled holder can sit at a different position by then.
            viewHolder.itemView.setOnClickListener {
                // getOrNull yields null when the mapped index lies outside the results, and then
                // no callback is made.
                adapterData.getOrNull(realToItemIndex(viewHolder.adapterPosition))?.also { onItemClickListener?.invoke(it) }
            }
        }

        return viewHolder
    }

    /**
     * The header holder falls through to the else branch, and only deal holders read from
     * adapterData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is DealViewHolder -> holder.onBind(adapterData[realToItemIndex(position)]!!)
        is DealBigViewHolder -> holder.onBind(adapterData[realToItemIndex(position)]!!)
        else -> Unit
    }

    /**
     * With 5 deals this returns 6 rows, the extra one being the header.
     */
    override fun getItemCount(): Int = adapterData.size + itemIndexOffset

    /**
     * Each deal is placed by its position, so the first deal always gets the big card. With no
     * deals the count is 1, and only the header is shown.
     */
    override fun getItemViewType(position: Int): Int =
        when (position) {
            0 -> viewTypeHeader
            1 -> viewTypeBig
            else -> viewTypeNormal
        }

    /**
     * Used by getItemCount and is the header slot that realToItemIndex has to skip.
     */
    override val itemIndexOffset = 1
}
