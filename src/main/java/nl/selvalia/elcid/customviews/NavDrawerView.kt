/*
 * Builds the app's side navigation drawer in code with Anko: a scrolling list of screen entries
 * above a white QR-code button and a small underlined "created by" link. The list is a
 * RecyclerView whose adapter puts a header image at position 0 and the entries of navDrawerItems
 * at positions 1 onward, so every list index is shifted by one when it meets an adapter position.
 * The hosting screen registers callbacks with setOnItemSelectedListener and
 * setCreatedByClickListener. It calls setCheckedItem to move the highlight, which stores the
 * entry's list index in checkedItem and asks the adapter to rebind the old and new rows.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.jetbrains.anko.UI
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.flexibledivider.HorizontalDividerItemDecoration
import nl.selvalia.elcid.extensions.bindView
import nl.selvalia.elcid.extensions.color
import nl.selvalia.elcid.extensions.font
import nl.selvalia.elcid.extensions.selectableItemBackgroundDrawable
import nl.selvalia.elcid.extensions.selectableItemBackgroundRes
import nl.selvalia.elcid.extensions.string
import nl.selvalia.elcid.screens.BaseDrawerScreen

class NavDrawerView(context: Context) : _LinearLayout(context) {

    /**
     * Drawer width ceiling in pixels, set to 80% of the screen width, e.g. 864 on a
     * 1080-pixel-wide display.
     */
    private val maxWidth: Int
    private val selectedColor: Int
    private val headerPadding: Int

    private val recyclerView: RecyclerView
    private val qrButton: View
    private val createdByButton: TextView

    /**
     * Row order and list indices both come from this list, and getPosition and the adapter both
     * index into it.
     */
    private val navDrawerItems = ArrayList<NavDrawerItem>()
    private val adapter: NavDrawerAdapter

    /**
     * List index (not adapter position) of the highlighted entry; -1 means none, and out-of-range
     * values are never highlighted.
     */
    private var checkedItem = -1

    /**
     * Both callbacks start null; the QR and "created by" buttons use safe calls and do nothing
     * until one is set.
     */
    private var itemSelectedListener: ((BaseDrawerScreen.DrawerItem) -> Unit)? = null
    private var createdByClickListener: ((View) -> Unit)? = null

    init {
        maxWidth = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        selectedColor = context.color(R.color.sideMenuSelected)
        headerPadding = context.dip(24)

        orientation = VERTICAL

        backgroundResource = R.drawable.background_gradient

        // Height 0 with weight 1 lets the list take all height left over after the two buttons
        // below it, which keep their wrap-content height.
        recyclerView = recyclerView {
            backgroundResource = R.drawable.background_gradient

            layoutManager = LinearLayoutManager(context)

            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                    .color(Color.parseColor("#1AFFFFFF"))
                    .margin(context.dip(10))
                    .build()
            )
        }.lparams(width = matchParent, height = 0, weight = 1f)

        qrButton = linearLayout {
            gravity = Gravity.CENTER_VERTICAL

            // The selectable background sits above the plain white layer, so the touch feedback
            // draws over an opaque white base.
            backgroundDrawable = LayerDrawable(arrayOf(ColorDrawable(Color.WHITE), context.selectableItemBackgroundDrawable))
            horizontalPadding = context.dip(20)
            verticalPadding = context.dip(10)

            imageView {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                imageResource = R.drawable.side_menu_qr_code_icon
            }.lparams(width = wrapContent, height = wrapContent)

            textView {
                textSize = 22f
                typeface = context.font(R.font.agency_fb_bold)
                textColorResource = R.color.textColor

                leftPadding = context.dip(15)

                setText(R.string.side_menu_qr)
            }
        }.lparams(width = matchParent, height = wrapContent)

        createdByButton = textView {
            textSize = 11f
            backgroundColor = Color.parseColor("#F3F3F3")
            textColor = Color.parseColor("#969696")

            verticalPadding = context.dip(8)
            horizontalPadding = context.dip(20)
        }.lparams(width = matchParent, height = wrapContent)

        val linkText = context.string(R.string.side_menu_selvalia_link_btn_title)
        val spannable = SpannableString(linkText)
        // Underlines only the last 16 characters of the string, e.g. a 40-character title gets a
        // span from 24 to 40, so the string must be at least 16 characters long.
        spannable.setSpan(UnderlineSpan(), spannable.length - 16, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        createdByButton.text = spannable

        adapter = NavDrawerAdapter()
        // getItemCount reads navDrawerItems.size on every call, so the entries appended below are
        // picked up when the list is first laid out.
        recyclerView.adapter = adapter

        // The order of these calls is the order of the rows and fixes the indices that
        // setCheckedItem and click handling use.
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.NEWS, context.getString(R.string.side_menu_news)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.DEALS, context.getString(R.string.side_menu_deals)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.PROGRAM, context.getString(R.string.side_menu_week_program)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.ASSOCIATIONS, context.getString(R.string.side_menu_associations)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.INFO, context.getString(R.string.side_menu_information)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.MY_QR, context.getString(R.string.side_menu_my_qr_code)))
        navDrawerItems.add(NavDrawerItem(BaseDrawerScreen.DrawerItem.CONTACT, context.getString(R.string.side_menu_contact)))

        // QR_CODE is not one of the list entries, so this button bypasses the adapter and reports
        // it directly.
        qrButton.setOnClickListener { itemSelectedListener?.invoke(BaseDrawerScreen.DrawerItem.QR_CODE) }
        createdByButton.setOnClickListener { createdByClickListener?.invoke(it) }
    }

    // Caps the drawer width at maxWidth
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidthMeasureSpec = widthMeasureSpec

        // Only AT_MOST and UNSPECIFIED are rewritten; an EXACTLY spec passes through unchanged.
        // With maxWidth 864, AT_MOST 1000 becomes EXACTLY 864, AT_MOST 700 becomes EXACTLY 700,
        // and UNSPECIFIED becomes EXACTLY 864.
        when (MeasureSpec.getMode(newWidthMeasureSpec)) {
            MeasureSpec.AT_MOST -> newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(newWidthMeasureSpec), maxWidth), MeasureSpec.EXACTLY)
            MeasureSpec.UNSPECIFIED -> newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
        }

        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec)
    }

    // Adapter positions are shifted by one because position 0 holds the header
    fun setCheckedItem(checkedItem: BaseDrawerScreen.DrawerItem) {
        // Both the old and new rows must be rebound: the old one to clear its background, the new
        // one to draw it. For example, moving from NEWS (index 0) to DEALS (index 1) notifies
        // positions 1 and 2.
        val previousItem = this.checkedItem

        this.checkedItem = getPosition(checkedItem)

        if (previousItem >= 0 && previousItem < navDrawerItems.size)
            adapter.notifyItemChanged(previousItem + 1)

        if (this.checkedItem >= 0 && this.checkedItem < navDrawerItems.size)
            adapter.notifyItemChanged(this.checkedItem + 1)
    }

    /**
     * Gives the list index of the first entry with this DrawerItem, or -1 when none matches.
     */
    private fun getPosition(item: BaseDrawerScreen.DrawerItem): Int {
        if (item == BaseDrawerScreen.DrawerItem.QR_CODE)
            // 99 lies past the end of the seven-entry list, so setCheckedItem's range checks skip
            // it and no row is highlighted while the QR screen is active.
            return 99

        for ((i, navDrawerItem) in navDrawerItems.withIndex()) {
            if (navDrawerItem.drawerItem == item)
                return i
        }

        return -1
    }

    fun setOnItemSelectedListener(listener: (BaseDrawerScreen.DrawerItem) -> Unit) {
        itemSelectedListener = listener
    }

    fun setCreatedByClickListener(listener: (View) -> Unit) {
        createdByClickListener = listener
    }

    /**
     * Each call inflates a fresh header, so every HeaderViewHolder owns its own view.
     */
    private fun createHeaderView() = context.UI {
        imageView {
            backgroundResource = R.color.white
            setPadding(headerPadding, headerPadding, headerPadding, headerPadding)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.nav_drawer_header)
        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
    }.view

    /**
     * The inner frame carries the ids container and txt that NormalViewHolder looks up through
     * bindView. Its fixed 53dp height sets the row height, and the outer frame holds the touch
     * feedback.
     */
    private fun createNormalView() = context.UI {
        frameLayout {
            backgroundResource = context.selectableItemBackgroundRes

            frameLayout {
                id = R.id.container

                horizontalPadding = context.dip(20)

                textView {
                    id = R.id.txt

                    gravity = Gravity.CENTER_VERTICAL

                    textSize = 22f

                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END

                    textColor = Color.WHITE

                    typeface = context.font(R.font.agency_fb)
                }.lparams(width = matchParent, height = wrapContent, gravity = Gravity.CENTER_VERTICAL)
            }.lparams(width = matchParent, height = context.dip(53))
        }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
    }.view

    private inner class HeaderViewHolder : RecyclerView.ViewHolder(createHeaderView())

    inner class NormalViewHolder : RecyclerView.ViewHolder(createNormalView()) {
        val container: ViewGroup by bindView(R.id.container)
        val textView: TextView by bindView(R.id.txt)

        fun onBind(navDrawerItem: NavDrawerItem) {
            // Selection is derived at bind time from checkedItem, so a recycled holder always gets
            // the right background once it is rebound.
            setSelected(adapterPosition == checkedItem + 1)

            textView.text = navDrawerItem.title
        }

        fun setSelected(selected: Boolean) {
            if (selected) {
                // The highlight goes on the inner container, leaving the outer frame's selectable
                // background for touch feedback.
                container.background = ColorDrawable(selectedColor)
            } else {
                container.background = null
            }
        }
    }

    inner class NavDrawerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The header type is returned only for position 0; every other position uses the normal
         * type.
         */
        private val normalViewType = 1
        private val headerViewType = 2

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == headerViewType)
                HeaderViewHolder()
            else NormalViewHolder().apply { itemView.setOnClickListener { itemSelectedListener!!(navDrawerItems[adapterPosition - 1].drawerItem) } }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is NavDrawerView.NormalViewHolder)
                // The header holder needs no binding. A normal row at position 3 shows
                // navDrawerItems[2].
                holder.onBind(navDrawerItems[position - 1])
        }

        /**
         * The extra one counts the header row.
         */
        override fun getItemCount() = 1 + navDrawerItems.size

        override fun getItemViewType(position: Int): Int {
            if (position == 0)
                return headerViewType

            return normalViewType
        }
    }

    /**
     * Pairs the screen a row opens with the title text it shows.
     */
    class NavDrawerItem(var drawerItem: BaseDrawerScreen.DrawerItem, var title: String)
}
