/*
 * Converts between pixels, dp and sp using the system display metrics rather than a given
 * context's, and reads theme dimension attributes. Int results are truncated toward zero by toInt.
 */
package nl.selvalia.elcid.extensions

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import kotlin.ranges.IntRange

/**
 * Multiplies by density and truncates, so at density 2.625, 10.dip() gives 26.25 and then 26.
 */
fun Int.dip() = (this * Resources.getSystem().displayMetrics.density).toInt()
fun Float.dip() = (this * Resources.getSystem().displayMetrics.density).toInt()
fun Float.dipf() = this * Resources.getSystem().displayMetrics.density

fun Int.pxToDp() = (this / Resources.getSystem().displayMetrics.density).toInt()
fun Float.pxToDp() = (this / Resources.getSystem().displayMetrics.density)

/**
 * Uses scaledDensity, which includes the user's font scale, unlike the dp conversions above.
 */
fun Int.pxToSp() = (this / Resources.getSystem().displayMetrics.scaledDensity).toInt()
fun Float.pxToSp() = (this / Resources.getSystem().displayMetrics.scaledDensity)

fun Int.spToPx() = (this * Resources.getSystem().displayMetrics.scaledDensity).toInt()
fun Float.spToPx() = (this * Resources.getSystem().displayMetrics.scaledDensity)

/**
 * IntRange includes both ends, so 5.rangeWithLength(3) is 5..8, four values.
 */
fun Int.rangeWithLength(length: Int) = IntRange(this, this + length)

/**
 * Reads a dimension attribute of the theme, such as the action bar size, in pixels.
 */
fun Context.attrDimen(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // Passing true resolves references, so typedValue holds the final dimension value.
    theme.resolveAttribute(attr, typedValue, true)
    return TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
}
