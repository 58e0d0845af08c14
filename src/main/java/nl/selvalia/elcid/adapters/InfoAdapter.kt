/*
 * Shows a list of info items backed by a Realm result, with a sponsor header always at adapter
 * position 0. Adapter positions are turned into data indices with realToItemIndex and
 * itemIndexOffset. Each row is an InfoView built in code and filled by InfoViewHolder; clicks look
 * up the item by the holder's current position and pass it to onItemClickListener.
 */
package nl.selvalia.elcid.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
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
import nl.selvalia.elcid.customviews.TypeLabel
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.models.realm.InfoItem

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class InfoAdapter(adapterData: RealmResults<InfoItem>) : BaseRealmAdapter<InfoItem, RecyclerView.ViewHolder>(adapterData) {

    var onItemClickListener: ((InfoItem) -> Unit)? = null

    private val viewTypeNormal = 1
    private val viewTypeHeader = 2

    /**
     * The header means itemCount is never 0, so the empty check must look at the data itself, or
     * the empty view would never appear.
     */
    override fun isEmpty(): Boolean = adapterData.isEmpty()

    /**
     * One extra slot before the data, for the header; getItemCount and the position-to-index
     * mapping both rely on it.
     */
    override val itemIndexOffset: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder = when (viewType) {
            viewTypeHeader -> HeaderViewHolder(parent.context)
            else -> InfoViewHolder(parent.context)
        }
        // The listener is only wired for holders created while onItemClickListener is set, so it
        // must be assigned before the list first lays out.
        if (onItemClickListener != null) {
            vh.itemView.setOnClickListener {
                // The position is read at click time rather than bind time, so moved rows still
                // resolve to the right item; getOrNull turns an out-of-range index into null and
                // the click is ignored.
                val item = adapterData.getOrNull(realToItemIndex(vh.adapterPosition))
                if (item != null) onItemClickListener?.invoke(item)
            }
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders need no binding here, so only info rows are matched.
        when (holder) {
            is InfoViewHolder -> holder.onBind(adapterData[realToItemIndex(position)]!!)
        }
    }

    /**
     * For example, 4 items give 5 rows: the header plus the four items.
     */
    override fun getItemCount(): Int = adapterData.size + itemIndexOffset

    /**
     * This must agree with itemIndexOffset: only position 0 is the header.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> viewTypeHeader
        else -> viewTypeNormal
    }

    class HeaderViewHolder(context: Context) : RecyclerView.ViewHolder(SponsorView(context)) {
        val view = itemView as SponsorView
    }

    class InfoViewHolder(context: Context) : RecyclerView.ViewHolder(InfoView(context)) {
        private val view = itemView as InfoView

        fun onBind(item: InfoItem) {
            // Blank URLs become null, so no request is made for them.
            Picasso.get()
                    .load(item.imageUrl.takeUnless { it.isBlank() })
                    .fitCenterCrop()
                    .fallback(R.drawable.placeholder_image)
                    .into(view.imageView)
            view.titleTextView.text = item.title
            view.typeLabel.setLabelText("")
        }
    }

    class InfoView constructor(context: Context) : _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var typeLabel: TypeLabel

        init {
            lparamsMargin(width = matchParent)
            // White sits under the selectable background, so the row is opaque yet still shows
            // touch feedback.
            background = LayerDrawable(arrayOf<Drawable>(ColorDrawable(Color.WHITE), context.selectableItemBackgroundDrawable))
            padding = dip(15)

            linearLayout {
                imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                    aspectRatio = 1.375f // 22 / 16
                    dominantMeasurement = AspectRatioImageView.MEASUREMENT_HEIGHT
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(width = 0, height = dip(80)) {
                    rightMargin = dip(15)
                }

                verticalLayout {
                    titleTextView = textView {
                        textColorResource = R.color.textColor
                        typeface = context.font(R.font.agency_fb)
                        textColorResource = R.color.textColor
                        textSize = 22f
                        maxLines = 2
                        ellipsize = TextUtils.TruncateAt.END
                    }.lparams(width = matchParent)
                    typeLabel = ankoView({ TypeLabel(it) }, theme = 0) {
                    }.lparams {
                        topMargin = dip(5)
                    }
                }.lparams(width = matchParent) {
                    // Centres the title and label block against the image.
                    gravity = Gravity.CENTER_VERTICAL
                }

            }.lparams(width = matchParent, height = matchParent)

        }
    }
}
