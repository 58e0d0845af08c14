/*
 * Shows a list of Realm news items in a RecyclerView, with a sponsor header row placed before the
 * data. Position 0 is always the header, position 1 is always the large card, and every later
 * position is a normal row. Because of the header, rows and data indices differ by
 * itemIndexOffset, and realToItemIndex from the base adapter turns an adapter position into an
 * index into adapterData. Each row view is built in code with Anko, and its holder binds the
 * title, the label and a Picasso-loaded image.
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
import android.widget.FrameLayout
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
import nl.selvalia.elcid.models.realm.NewsItem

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
import org.jetbrains.anko.wrapContent

class NewsAdapter(adapterData: RealmResults<NewsItem>) :
    BaseRealmAdapter<NewsItem, RecyclerView.ViewHolder>(adapterData) {

    /**
     * These values are only compared between getItemViewType and onCreateViewHolder, so any value
     * not listed here still creates a normal row.
     */
    private val viewTypeNormal = 1
    private val viewTypeBig = 2
    private val viewTypeHeader = 3

    /**
     * Must be set before rows are created, because onCreateViewHolder only attaches a click
     * handler when this is non-null at that moment.
     */
    var onItemClickListener: ((NewsItem) -> Unit)? = null

    /**
     * Counts only the data, not the header, so it can be true while getItemCount still returns 1.
     */
    override fun isEmpty(): Boolean = adapterData.isEmpty()

    class NewsViewHolder constructor(context: Context) : RecyclerView.ViewHolder(NewsView(context)) {
        private val view: NewsView = itemView as NewsView

        fun onBind(item: NewsItem) {
            // takeIf turns a blank URL into null, so an empty or whitespace URL is not sent to
            // Picasso as a path.
            Picasso.get()
                .load(item.imageUrl.takeIf(String::isNotBlank))
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)
            view.titleTextView.text = item.title
            view.typeLabel.setLabelText(item.label)
        }
    }

    class NewsBigViewHolder constructor(context: Context) : RecyclerView.ViewHolder(NewsBigView(context)) {
        private val view: NewsBigView = itemView as NewsBigView

        fun onBind(item: NewsItem) {
            Picasso.get()
                .load(item.imageUrl.takeIf(String::isNotBlank))
                .fitCenterCrop()
                .fallback(R.drawable.placeholder_image)
                .into(view.imageView)
            view.typeLabel.setLabelText(item.label)
            view.titleTextView.text = item.title
        }
    }

    /**
     * Has no onBind, and onBindViewHolder skips it, so the header shows whatever SponsorView sets
     * up for itself.
     */
    class HeaderViewHolder constructor(context: Context) : RecyclerView.ViewHolder(SponsorView(context)) {
        val view: SponsorView = itemView as SponsorView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            viewTypeHeader -> HeaderViewHolder(parent.context)
            viewTypeBig -> NewsBigViewHolder(parent.context)
            else -> NewsViewHolder(parent.context)
        }
        // Holders created while the listener is null never get a click handler, even if the
        // listener is set later.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // The position is read at click time, not captured at creation, so a recycled or
                // moved holder resolves to its current item. getOrNull returns null for an index
                // outside the data, such as one derived from NO_POSITION, and then no callback
                // runs.
                adapterData.getOrNull(realToItemIndex(holder.adapterPosition))?.let { newsItem ->
                    onItemClickListener?.invoke(newsItem)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders match neither branch and are left unbound. The !! assumes the mapped
        // index lies inside the results.
        when (holder) {
            is NewsViewHolder -> holder.onBind(adapterData[realToItemIndex(position)]!!)
            is NewsBigViewHolder -> holder.onBind(adapterData[realToItemIndex(position)]!!)
        }
    }

    /**
     * For example, 10 news items give 11 rows, and empty results still give one row for the
     * header.
     */
    override fun getItemCount(): Int = adapterData.size + itemIndexOffset

    /**
     * The type depends only on position. With 10 items, row 0 is the header, row 1 is big and rows
     * 2 to 10 are normal. With one item, rows 0 and 1 are the only rows.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> viewTypeHeader
            1 -> viewTypeBig
            else -> viewTypeNormal
        }
    }

    /**
     * Counts the single header row that is added to the data size in getItemCount.
     */
    override val itemIndexOffset: Int = 1

    class NewsView(context: Context) : _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var typeLabel: TypeLabel

        init {
            lparamsMargin(matchParent)
            // The white layer sits under the selectable background so the touch feedback is drawn
            // over an opaque white card.
            background = LayerDrawable(
                arrayOf(
                    ColorDrawable(Color.WHITE),
                    context.selectableItemBackgroundDrawable
                )
            )
            padding = dip(15)

            linearLayout {
                // The zero width hands sizing to the aspect-ratio settings below, with height
                // marked as the dominant measurement against the fixed 80dp height.
                imageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                    aspectRatio = 11f / 8f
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

                    // Placed below the title inside the vertically centred column.
                    typeLabel = ankoView({ TypeLabel(it) }, theme = 0) {}.lparams {
                        topMargin = dip(5)
                    }
                }.lparams(width = matchParent, height = wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }

    class NewsBigView constructor(context: Context) : AspectRatioFrameLayout(context) {

        val imageView: ImageView
        lateinit var typeLabel: TypeLabel
        lateinit var titleTextView: TextView

        init {
            lparamsMargin(matchParent)

            // Set as the foreground so the touch feedback draws over the full-bleed image instead
            // of being hidden under it.
            foreground = context.selectableItemBackgroundDrawable

            aspectRatio = 46f / 100f

            // The frame draws its children in the order they are added: image first, then the
            // gradient, then the text column on top.
            imageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

            // Fades from 30% black at the bottom (alpha 0.3 * 255 = 76) to transparent over the
            // lowest 80dp, so the white title stays readable over bright images.
            view {
                background = GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    intArrayOf(
                        Color.argb((0.3f * 255).toInt(), 0, 0, 0),
                        Color.argb(0, 0, 0, 0)
                    )
                )
            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, dip(80)).apply {
                    gravity = Gravity.BOTTOM
                }
            }

            // The column is pinned to the bottom of the frame, with the label above the title.
            verticalLayout {
                typeLabel = ankoView({ TypeLabel(it) }, theme = 0) {}.lparams(width = wrapContent)
                typeLabel.setLargeTypeLabel()
                titleTextView = textView {
                    id = View.generateViewId()
                    textColorResource = R.color.white
                    typeface = context.font(R.font.agency_fb_bold)
                    textSize = 24f
                    maxLines = 2
                    setLineSpacingMult(1f)
                    padding = dip(15)
                    // The shadow uses alpha 0.5 * 255 = 127 and is offset 1dp downward for extra
                    // contrast.
                    setShadowLayer(1f.dipf(), 0f, 1f.dipf(), Color.argb((0.5f * 255).toInt(), 0, 0, 0))
                }.lparams(width = matchParent) {
                    gravity = Gravity.BOTTOM
                }
            }.apply {
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.BOTTOM
                }
            }
        }
    }
}
