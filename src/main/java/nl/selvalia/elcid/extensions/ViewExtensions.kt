/*
 * Provides extensions for TextView compound drawables, EditText reading, layout inflation,
 * RecyclerView and focus handling, keyboard hiding and view lookup in holders. The drawable
 * helpers read the current drawables by index 0 to 3 (left, top, right, bottom). They write all
 * four back, changing only the chosen slots. Every EditText reader goes through getString, so
 * parsing and emptiness checks see the current text. Both inflateLayout variants delegate to one
 * private inflater.
 */
package nl.selvalia.elcid.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.selvalia.elcid.R

import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColorResource

import kotlin.properties.ReadOnlyProperty

/**
 * Defaults are evaluated on the receiver, so any side left unnamed keeps its current drawable.
 */
fun TextView.setDrawables(left: Drawable? = compoundDrawables[0], top: Drawable? = compoundDrawables[1],
                 right: Drawable? = compoundDrawables[2], bottom: Drawable? = compoundDrawables[3]) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun EditText.getString(): String {
    return text.toString()
}

fun EditText.getInt(): Int {
    // Empty, non-numeric or out-of-range text yields 0; "abc" and "99999999999" both give 0.
    return getString().toIntOrNull() ?: 0
}

fun EditText.getLong(): Long {
    // Same fallback to 0 as getInt, but over the Long range.
    return getString().toLongOrNull() ?: 0
}

fun EditText.isEmpty(): Boolean {
    return getString().isEmpty()
}

fun EditText.isNotEmpty(): Boolean {
    return getString().isNotEmpty()
}

fun EditText.isBlank(): Boolean {
    return getString().isBlank()
}

fun EditText.trim() {
    // Replaces the whole text even when nothing was trimmed, so attached text watchers still run.
    setText("${getString().trim()}")
}

fun EditText.defaultStyle() {
    hintTextColor = context.color(R.color.hintColor)
    textColorResource = R.color.textColor
}

/**
 * attachToRoot defaults to true, so with a parent the returned view is that parent, not the
 * inflated root. With a null parent the flag has no effect.
 */
fun Context.inflateLayout(@LayoutRes layoutResId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = true) = inflateView(this, layoutResId, parent, attachToRoot)

fun View.inflateLayout(@LayoutRes layoutResId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = true) = inflateView(context, layoutResId, parent, attachToRoot)

private fun inflateView(context: Context, @LayoutRes layoutResId: Int, parent: ViewGroup?, attachToRoot: Boolean): View =
        LayoutInflater.from(context).inflate(layoutResId, parent, attachToRoot)

var TextView.drawableLeft: Drawable?
    get() = this.compoundDrawables[0]
    set(value) {
        // Passes the other three current drawables back unchanged.
        this.setCompoundDrawablesWithIntrinsicBounds(value, this.compoundDrawables[1], this.compoundDrawables[2], this.compoundDrawables[3])
    }

var TextView.drawableRight: Drawable?
    get() = this.compoundDrawables[2]
    set(value) {
        this.setCompoundDrawablesWithIntrinsicBounds(this.compoundDrawables[0], this.compoundDrawables[1], value, this.compoundDrawables[3])
    }

var TextView.drawableBottom: Drawable?
    get() = this.compoundDrawables[3]
    set(value) {
        this.setCompoundDrawablesWithIntrinsicBounds(this.compoundDrawables[0], this.compoundDrawables[1], this.compoundDrawables[2], value)
    }

val RecyclerView.ViewHolder.ctx: Context
    get() = itemView.context

var TextView.lineSpacingMult: Float
    get() = lineSpacingMultiplier
    set(value) {
            // Keeps the current extra spacing and changes only the multiplier.
            setLineSpacing(lineSpacingExtra, value)
    }

/**
 * Does nothing when the view has no parent or the parent is not a ViewGroup.
 */
fun View.removeFromSuperView() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * True only for a LinearLayoutManager whose first item is fully visible. Any other layout manager,
 * or none at all, gives false.
 */
fun RecyclerView.shouldAnimateTop(): Boolean {
    val layoutManager = layoutManager

    return if (layoutManager is LinearLayoutManager)
        layoutManager.findFirstCompletelyVisibleItemPosition() == 0
    else
        false
}

/**
 * Lets the group itself hold focus before any of its children can take it.
 */
fun ViewGroup.focusBeforeDescendants(){
    isFocusable = true
    isFocusableInTouchMode = true
    descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
}

fun hideKeyboard(context: Context, view: View) {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Falls back to the decor view when nothing has focus, so there is still a view whose window token
 * can be used.
 */
fun Activity.hideKeyboard() = hideKeyboard(this, currentFocus ?: window.decorView)

/**
 * The view is looked up on first read and kept.
 */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
    Lazy { holder, _ -> holder.itemView.findViewById<V>(id)!! }

/**
 * Unlike bindView, which uses !!, a missing id yields null instead of throwing.
 */
fun <V : View> View.bindOptionalView(id: Int): ReadOnlyProperty<View, V?> =
    Lazy { view, _ -> view.findViewById<V>(id) }
