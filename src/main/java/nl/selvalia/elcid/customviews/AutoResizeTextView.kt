/*
 * Fits the text in onMeasure before TextView measures itself, so the chosen size takes part in
 * that same layout pass. A size set from outside becomes the upper bound. A flag keeps the sizes
 * set by the fitting itself from changing that bound.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView

/**
 * A TextView that shrinks its text, down to 8sp, until one line of it fits the width. The size set
 * from outside is the largest it takes; text that still does not fit is left to maxLines and
 * ellipsize.
 */
class AutoResizeTextView(context: Context) : TextView(context) {

    private var maxTextSize = textSize
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)
    /**
     * True only around the internal setTextSize call, so that call does not lower maxTextSize to
     * the shrunk size.
     */
    private var resizing = false

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        if (!resizing) maxTextSize = textSize
    }

    // A new text in a fixed-width view would otherwise only be redrawn, not measured and fitted.
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - compoundPaddingLeft - compoundPaddingRight
        // With an unspecified width, or no room left after padding, the text keeps its current
        // size.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && availableWidth > 0) {
            fitText(availableWidth)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun fitText(availableWidth: Int) {
        val testPaint = TextPaint(paint)
        var size = maxTextSize
        testPaint.textSize = size
        // Measures the text as one unwrapped line and steps down 1px at a time from the largest
        // size. Example: with a 48px maximum and 8sp at density 2 (16px), there are at most 32
        // steps.
        while (size > minTextSize && testPaint.measureText(text.toString()) > availableWidth) {
            // Clamped so the last step lands exactly on the minimum.
            size = Math.max(size - 1f, minTextSize)
            testPaint.textSize = size
        }
        // Equal sizes skip the call, so an unchanged fit does not set the size again.
        if (size != textSize) {
            resizing = true
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            resizing = false
        }
    }
}
