package nl.selvalia.elcid.extensions

import android.graphics.drawable.Drawable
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
