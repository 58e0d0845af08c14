/*
 * A span that sets a typeface and a pixel size on the paint, for both measuring and drawing.
 */
package nl.selvalia.elcid.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Sets the typeface and the text size in px of the text it spans.
 */
class FontTypefaceSpan(private val typeface: Typeface?, private val size: Int) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = typeface
        // The size is in px, not sp, so callers convert before passing it. A null typeface gives
        // the paint's default.
        textPaint.textSize = size.toFloat()
    }

    override fun updateDrawState(textPaint: TextPaint) {
        // Drawing uses the same settings, so the drawn width matches the measured one.
        updateMeasureState(textPaint)
    }
}
