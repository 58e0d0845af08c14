package nl.selvalia.elcid.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.tint(color: Int) {
    DrawableCompat.setTint(this, color)
}

fun Drawable.wrapForTint(): Drawable {
    // mutate() first, so the tint stays off other drawables sharing the same constant state.
    return DrawableCompat.wrap(mutate())
}

fun Drawable.tintAndWrap(color: Int): Drawable {
    var drawable = wrapForTint()
    drawable.tint(color)
    return drawable
}

fun Context.drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun Context.drawableTinted(@DrawableRes id: Int, @ColorInt color: Int) = drawable(id)?.tintAndWrap(color)

/**
 * The theme's pressed-state background for rows and buttons.
 */
val Context.selectableItemBackgroundRes: Int
    get() = TypedValue().also { theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true) }.resourceId

// A new drawable on every read, so each view keeps its own pressed state.
val Context.selectableItemBackgroundDrawable: Drawable
    get() = drawable(selectableItemBackgroundRes)!!
