/*
 * Shows Realm Association results in a RecyclerView, one row per result, each with a 64dp logo and
 * a title. Every position gets the same AssociationViewHolder, built in code from an
 * AssociationView. onBindViewHolder maps the position through realToItemIndex from the base
 * adapter, and AssociationViewHolder.onBind fills the logo with Picasso and sets the title text.
 * onItemClickListener is read when holders are created, so it must be assigned before rows are
 * first laid out.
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
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterInside
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.models.realm.Association

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class AssociationsAdapter(adapterData: RealmResults<Association>) : BaseRealmAdapter<Association, RecyclerView.ViewHolder>(adapterData) {

    /**
     * Called with the tapped result, but only attached to holders created while it is non-null.
     */
    var onItemClickListener: ((Association) -> Unit)? = null

    /**
     * True only when there are no query results; any offset added in getItemCount is not counted.
     */
    override fun isEmpty(): Boolean =
        adapterData.isEmpty()

    /**
     * itemIndexOffset is not overridden here, so the count uses the base adapter's value.
     */
    override fun getItemCount() = adapterData.size + itemIndexOffset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every position uses this one holder type, so viewType is ignored.
        val holder = AssociationViewHolder(parent.context)
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener {
                // adapterPosition is read at tap time; getOrNull returns null for an index outside
                // adapterData, so such a tap calls nothing.
                adapterData.getOrNull(holder.adapterPosition)?.let { item ->
                    onItemClickListener?.invoke(item)
                }
            }
        }
        return holder
    }

    /**
     * The position goes through realToItemIndex before indexing adapterData, and the !! throws if
     * the result there is null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AssociationViewHolder)?.onBind(adapterData[realToItemIndex(position)]!!)
    }

    class AssociationView(context: Context): _LinearLayout(context) {
        lateinit var imageView: ImageView
        lateinit var titleTextView: TextView

        init {
            lparamsMargin(matchParent)
            // White is the bottom layer with the selectable-item background drawn over it, so
            // press feedback shows on an opaque white row.
            background = LayerDrawable(arrayOf(ColorDrawable(Color.WHITE), context.selectableItemBackgroundDrawable))
            // The padding sits on this inner row rather than the outer layout: 10dp top and
            // bottom, 15dp left and right.
            linearLayout {
                verticalPadding = dip(10)
                horizontalPadding = dip(15)

                imageView =
                    imageView {
                        // CENTER_INSIDE shrinks a large logo to fit the 64dp square without
                        // cropping, unlike the cropped images in AssociationTypeAdapter.
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }.lparams {
                        width = dip(64)
                        height = dip(64)
                    }

                titleTextView = textView {
                    textColorResource = R.color.textColor
                    typeface = context.font(R.font.agency_fb)
                    textColorResource = R.color.textColor
                    textSize = 22f
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    // This left padding inside the title spaces it 15dp from the logo, since the
                    // logo has no margin of its own.
                    leftPadding = dip(15)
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

    class AssociationViewHolder(context: Context): RecyclerView.ViewHolder(AssociationView(context)) {
        private val view = itemView as AssociationView

        fun onBind(item: Association) {
            // takeIf turns a blank logoUrl into null so no blank path is loaded, leaving the image
            // to the placeholder_image fallback.
            Picasso.get().load(item.logoUrl.takeIf(String::isNotBlank)).fitCenterInside().fallback(R.drawable.placeholder_image).into(view.imageView)
            view.titleTextView.text = item.title
        }
    }
}
