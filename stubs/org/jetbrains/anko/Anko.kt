// Stands in for Anko (org.jetbrains.anko), which no registry here serves. This is not Anko: it is
// a small replacement written from the app's calls, with only the members the app uses.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.io.Serializable

/**
 * Holds the single view built in it; with setContentView the view also becomes the content of
 * the activity in ctx.
 */
class AnkoContextImpl<T>(val ctx: Context, val owner: T, private val setContentView: Boolean) : ViewManager {
    private var myView: View? = null

    val view: View get() = myView ?: throw IllegalStateException("No view was added to this AnkoContext")

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        check(myView == null) { "An AnkoContext holds only one view" }
        // Anko's AnkoContextImpl ignores params here; this stub sets them on the view.
        if (params != null) view.layoutParams = params
        myView = view
        // Casts ctx straight to Activity, so an activity inside a ContextWrapper throws
        // ClassCastException, while Anko unwraps ContextWrapper base contexts to find the Activity
        // and throws IllegalStateException if none is found.
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    /**
     * Anko throws UnsupportedOperationException from updateViewLayout and removeView, while here
     * the first applies the params and the second forgets the held view, so another view can then
     * be added.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    override fun removeView(view: View) {
        if (view === myView) myView = null
    }
}

inline fun <T> T.createAnkoContext(ctx: Context, init: AnkoContextImpl<T>.() -> Unit, setContentView: Boolean = false): AnkoContextImpl<T> =
    AnkoContextImpl(ctx, this, setContentView).apply(init)

inline fun Context.UI(init: AnkoContextImpl<Context>.() -> Unit): AnkoContextImpl<Context> = createAnkoContext(this, init)

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)

// The DSL only writes these properties; the platform has no single value to read back.
private fun noGetter(): Nothing = throw UnsupportedOperationException("This property can only be set")

var View.padding: Int
    get() = noGetter()
    set(value) = setPadding(value, value, value, value)
var View.horizontalPadding: Int
    get() = noGetter()
    set(value) = setPadding(value, paddingTop, value, paddingBottom)
var View.verticalPadding: Int
    get() = noGetter()
    set(value) = setPadding(paddingLeft, value, paddingRight, value)
var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)
var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)
var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)
var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)
var View.backgroundColorResource: Int
    get() = noGetter()
    set(value) = setBackgroundColor(ContextCompat.getColor(context, value))
var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var TextView.textColor: Int
    get() = noGetter()
    set(value) = setTextColor(value)
var TextView.textColorResource: Int
    get() = noGetter()
    set(value) = setTextColorResource(value)
// Its JVM name differs from the textColorResource setter, which has the same signature.
@JvmName("applyTextColorResource")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))
var TextView.textResource: Int
    get() = noGetter()
    set(value) = setText(value)
var TextView.hintResource: Int
    get() = noGetter()
    set(value) = setHint(value)
var TextView.hintTextColor: Int
    get() = noGetter()
    set(value) = setHintTextColor(value)
var TextView.singleLine: Boolean
    get() = noGetter()
    set(value) = setSingleLine(value)
var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter()
    set(value) = setMargins(value, value, value, value)
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = noGetter()
    set(value) {
        leftMargin = value
        rightMargin = value
    }
var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = noGetter()
    set(value) {
        topMargin = value
        bottomMargin = value
    }

fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/**
 * Starts activity T with the pairs as intent extras; a null value is put as a null extra.
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    for ((key, value) in params) {
        when (value) {
            // Numbers, strings and booleans also take this branch and go in as Serializable
            // extras, while Anko calls the typed putExtra overload for each.
            null, is Serializable -> intent.putExtra(key, value as Serializable?)
            is Parcelable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has an unsupported type: ${value.javaClass}")
        }
    }
    startActivity(intent)
}
