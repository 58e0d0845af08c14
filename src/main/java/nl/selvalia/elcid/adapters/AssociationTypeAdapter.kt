/*
 * Shows Realm AssociationType results in a RecyclerView, with a sponsor header in the first row
 * and one row per result after it. getItemCount adds itemIndexOffset (1) for the header, and
 * getItemViewType treats only position 0 as the header. realToItemIndex from the base adapter maps
 * other positions back into adapterData, both when binding and when a row is tapped. Each row is
 * an ItemView built in code with Anko, holding an aspect-ratio image and a title that
 * ItemViewHolder fills from one result using Picasso.
 */
package nl.selvalia.elcid.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.realm.RealmResults

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AspectRatioImageView
import nl.selvalia.elcid.customviews.SponsorView
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.models.realm.AssociationType

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class AssociationTypeAdapter(adapterData: RealmResults<AssociationType>) : BaseRealmAdapter<AssociationType, RecyclerView.ViewHolder>(adapterData) {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any id
     * other than viewTypeHeader gets an item row.
     */
    private val viewTypeNormal = 1
    private val viewTypeHeader = 2

    /**
     * Called with the tapped result, but only wired to rows created while it is non-null, so
     * assigning it after rows exist leaves those rows without a click handler.
     */
    var onItemClickListener: ((AssociationType) -> Unit)? = null

    /**
     * Counts only the query results, so this is true with no results even though getItemCount
     * still reports 1 for the header row.
     */
    override fun isEmpty(): Boolean =
        adapterData.isEmpty()

    /**
     * Reserves one position for the header: with 3 results getItemCount returns 4, position 0 is
     * the header and positions 1 to 3 are items.
     */
    override val itemIndexOffset: Int
        get() = 1

    override fun getItemCount() = adapterData.size + itemIndexOffset

    /**
     * Only position 0 is the header, matching the single slot reserved by itemIndexOffset.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> return viewTypeHeader
            else -> return viewTypeNormal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            viewTypeHeader -> HeaderViewHolder(parent.context)
            else -> ItemViewHolder(parent.context)
        }
        if (onItemClickListener != null) {
            // The position is read at tap time rather than captured at creation, so it follows the
            // row if it moves; getOrNull turns an out-of-range index into no call instead of an
            // exception.
            holder.itemView.setOnClickListener {
                adapterData.getOrNull(realToItemIndex(holder.adapterPosition))?.let { item ->
                    onItemClickListener?.invoke(item)
                }
            }
        }
        return holder
    }

    /**
     * The header holder fails the as? cast and is left unbound; for item rows, the !! throws if
     * the result at the mapped index is null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemViewHolder)?.onBind(adapterData[realToItemIndex(position)]!!)
    }

    class ItemViewHolder(context: Context): RecyclerView.ViewHolder(ItemView(context)) {
        private val view = itemView as ItemView

        fun onBind(item: AssociationType) {
            // takeIf turns a blank imageUrl into null so no blank path is loaded, leaving the
            // image to the placeholder_image fallback.
            Picasso.get().load(item.imageUrl.takeIf(String::isNotBlank)).fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.imageView)
            view.titleTextView.text = item.title
        }
    }

    class ItemView(context: Context): _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView

        init {
            lparamsMargin(matchParent)
            // White is the bottom layer with the selectable-item background drawn over it, so
            // press feedback shows on an opaque white row.
            background = LayerDrawable(arrayOf(ColorDrawable(Color.WHITE), context.selectableItemBackgroundDrawable))
            dip(15).let { padding ->
                setPadding(padding, padding, padding, padding)
            }
            linearLayout {
                imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                    aspectRatio = 1.375f // 11 / 8
                    dominantMeasurement = AspectRatioImageView.MEASUREMENT_HEIGHT
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams {
                    // At the 1.375 ratio an 80dp height pairs with a 110dp width; the width of 0
                    // here is left to the height-dominant AspectRatioImageView.
                    width = 0
                    height = dip(80)
                    rightMargin = dip(15)
                }

                // The title is cut to two lines with a trailing ellipsis and centred vertically
                // beside the image.
                titleTextView = textView {
                    textColorResource = R.color.textColor
                    typeface = context.font(R.font.agency_fb)
                    textColorResource = R.color.textColor
                    textSize = 22f
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    gravity = Gravity.CENTER_VERTICAL
                }
            }.lparams {
                width = matchParent
                height = matchParent
            }
        }
    }

    /**
     * onBindViewHolder never binds this holder, so nothing from adapterData reaches the
     * SponsorView.
     */
    class HeaderViewHolder(context: Context): RecyclerView.ViewHolder(SponsorView(context)) {
        val view = itemView as SponsorView
    }
}
