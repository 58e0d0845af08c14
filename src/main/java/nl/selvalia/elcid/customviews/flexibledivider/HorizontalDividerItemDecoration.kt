/*
 * A RecyclerView decoration that works in two steps. getItemOffsets reserves the line's space
 * below each row that gets a line, unless the line goes inside the row. onDrawOver paints a line
 * for every laid-out child that passes the same hasDivider check. Builder collects the settings
 * and is the only way to create one.
 */
package nl.selvalia.elcid.customviews.flexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a 1px line of one colour under each row, indented by margin on both sides. Inside the
 * item it overlays the row's bottom pixel; otherwise the row gets a 1px gap below it for the line.
 * The last row gets no line unless showLastDivider was called.
 */
class HorizontalDividerItemDecoration private constructor(
        color: Int,
        private val margin: Int,
        private val positionInsideItem: Boolean,
        private val showLastDivider: Boolean) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    private val size = 1

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        // A child with no adapter position, such as one being removed, gets no line.
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Example with 5 items: positions 0 to 3 get a line, and position 4 gets one only with
        // showLastDivider. Without an adapter the count is 0, so only showLastDivider lets any
        // line through.
        return position != RecyclerView.NO_POSITION && (showLastDivider || position < itemCount - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (!positionInsideItem && hasDivider(view, parent)) size else 0)
    }

    // Drawn over the rows, so an opaque row background does not hide a line inside it.
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Both ends move in by the RecyclerView's padding and then by margin.
        val left = (parent.paddingLeft + margin).toFloat()
        val right = (parent.width - parent.paddingRight - margin).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // Adding translationY makes the line move with a row that is being animated.
            val bottom = child.bottom + child.translationY + if (positionInsideItem) 0 else size
            c.drawRect(left, bottom - size, right, bottom, paint)
        }
    }

    class Builder(context: Context) {
        /**
         * Defaults: light grey, no margin, line below the row, no line after the last row.
         */
        private var color = Color.LTGRAY
        private var margin = 0
        private var positionInsideItem = false
        private var showLastDivider = false

        fun color(color: Int) = apply { this.color = color }

        fun margin(margin: Int) = apply { this.margin = margin }

        fun positionInsideItem(positionInsideItem: Boolean) = apply { this.positionInsideItem = positionInsideItem }

        fun showLastDivider() = apply { showLastDivider = true }

        fun build() = HorizontalDividerItemDecoration(color, margin, positionInsideItem, showLastDivider)
    }
}
