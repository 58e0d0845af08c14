/*
 * Adds Anko DSL helpers of two kinds: layout-params setters that reuse or convert a view's current
 * params, and builders that create this project's custom views inside a ViewManager. The params
 * setters return the view itself, so they can be chained after a builder call, as defaultToolbar
 * does. Most builders delegate to ankoView. progressWheel creates and adds its view by hand so it
 * can pick centred params from the parent's type before the view is attached.
 */
package nl.selvalia.elcid.extensions

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AspectRatioFrameLayout
import nl.selvalia.elcid.customviews.AspectRatioImageView
import nl.selvalia.elcid.customviews.ButtonView
import nl.selvalia.elcid.customviews.ClearableEditText
import nl.selvalia.elcid.customviews.KeyboardEditText
import nl.selvalia.elcid.customviews.NavDrawerView
import nl.selvalia.elcid.customviews.ObservableScrollView
import nl.selvalia.elcid.customviews.ProgressWheel
import nl.selvalia.elcid.customviews.SponsorView
import nl.selvalia.elcid.customviews.TypeLabel

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Returns the existing params when they already carry margins; otherwise builds new
 * MarginLayoutParams copying the current width and height. The result is not assigned back to the
 * view, so changes to a newly built object have no effect unless the caller sets it.
 */
inline val View.lparamsMargin: ViewGroup.MarginLayoutParams get() = (this.layoutParams as? ViewGroup.MarginLayoutParams) ?: ViewGroup.MarginLayoutParams(this.layoutParams)

/**
 * Converts through lparamsMargin so that any margins carry over into the new FrameLayout params.
 */
inline val View.lparamsFrameLayout: FrameLayout.LayoutParams get() = (this.layoutParams as? FrameLayout.LayoutParams) ?: FrameLayout.LayoutParams(this.lparamsMargin)

inline val View.lparamsLinearLayout: LinearLayout.LayoutParams get() = (this.layoutParams as? LinearLayout.LayoutParams) ?: LinearLayout.LayoutParams(this.lparamsMargin)

inline val View.lparamsRelativeLayout: RelativeLayout.LayoutParams get() = (this.layoutParams as? RelativeLayout.LayoutParams) ?: RelativeLayout.LayoutParams(this.lparamsMargin)

/**
 * Resizes the existing params in place, or creates margin params when the view has none. init runs
 * only when the resulting params support margins; a view holding plain ViewGroup.LayoutParams gets
 * the new size but skips init. Reassigning layoutParams at the end makes the view pick up the
 * change.
 */
inline fun <T: View> T.lparamsMargin(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, noinline init: (ViewGroup.MarginLayoutParams.() -> Unit)? = null): T {
    var params = layoutParams
    if (params == null)
        params = ViewGroup.MarginLayoutParams(width, height)
    else {
        params.width = width
        params.height = height
    }
    if (params is ViewGroup.MarginLayoutParams && init != null)
        params.init()
    layoutParams = params
    return this
}

/**
 * weight and init apply only when the params are LinearLayout params. A view without params gets
 * new LinearLayout params, so weight = 1f takes effect. A view already holding FrameLayout params
 * is only resized, and its weight and init are ignored.
 */
inline fun <T: View> T.lparamsLinearLayout(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, weight: Float = 0f, noinline init: (ViewGroup.MarginLayoutParams.() -> Unit)? = null): T {
    var params = layoutParams
    if (params == null)
        params = LinearLayout.LayoutParams(width, height)
    else {
        params.width = width
        params.height = height
    }
    if (params is LinearLayout.LayoutParams) {
        params.weight = weight
        if (init != null) {
            params.init()
        }
    }
    layoutParams = params
    return this
}

/**
 * Unlike the other setters, this replaces params of any other type with fresh FrameLayout params,
 * so margins set earlier are dropped. init always runs.
 */
inline fun <T: View> T.lparamsFrameLayout(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, gravity: Int = Gravity.NO_GRAVITY, noinline init: (FrameLayout.LayoutParams.() -> Unit)? = null): T {
    val params: FrameLayout.LayoutParams
    val layoutParams = layoutParams
    if (layoutParams != null && layoutParams is FrameLayout.LayoutParams) {
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.gravity = gravity
        params = layoutParams
    } else {
        params = FrameLayout.LayoutParams(width, height, gravity)
    }
    if (init != null) {
        params.init()
    }
    this.layoutParams = params
    return this
}

inline fun ViewManager.navDrawerView(theme: Int = 0): NavDrawerView = navDrawerView(theme) {}
/**
 * A theme of 0 passes the context through unwrapped.
 */
inline fun ViewManager.navDrawerView(theme: Int = 0, init: NavDrawerView.() -> Unit): NavDrawerView = ankoView({ NavDrawerView(it) }, theme, init)

/**
 * Caller init runs after the defaults, so it can override the id, background or title colour.
 * Height comes from the theme's actionBarSize attribute.
 */
inline fun ViewGroup.defaultToolbar(init: Toolbar.() -> Unit): Toolbar = toolbar { id = R.id.toolbar; backgroundResource = R.drawable.background_gradient; setTitleTextColor(Color.WHITE); init() }.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))

fun ViewGroup.defaultToolbar(): Toolbar {
    val toolbar = toolbar {
        id = R.id.toolbar
        backgroundResource = R.drawable.background_gradient
        setTitleTextColor(Color.WHITE)
    }
    return toolbar.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))
}

inline fun ViewManager.sponsorView(init: SponsorView.() -> Unit = {}) = ankoView({ SponsorView(it) }, 0, init)

/**
 * init runs before the text is assigned, so the text argument always replaces any text set inside
 * init. The view starts GONE and stays hidden until a caller makes it visible.
 */
inline fun ViewManager.emptyTextView(text: String = "", init: TextView.() -> Unit = {}): TextView {
    val view = textView {
        gravity = android.view.Gravity.CENTER_HORIZONTAL
        this.textColorResource  = R.color.textColor;
        this.textSize = 18f;
        this.padding = dip(40);
        this.visibility = View.GONE;
        this.lineSpacingMult = 1.2f
        init()
        this.text = text
    }
    return view
}

fun ViewManager.progressWheel(): ProgressWheel = progressWheel {}

fun ViewManager.progressWheel(init: ProgressWheel.() -> Unit): ProgressWheel {
    // Theme 0 leaves the context unwrapped, matching the ankoView builders below.
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = ProgressWheel(context)
    view.id = R.id.progressWheel
    view.barColor = context.color(R.color.progressWheel)
    // Centre the wheel when the parent is a frame or relative layout
    val params = ViewGroup.MarginLayoutParams(view.dip(60),view.dip(60))
    if (this is FrameLayout) {
        val layoutParams = FrameLayout.LayoutParams(params);
        layoutParams.gravity = Gravity.CENTER;
        view.layoutParams = layoutParams
    } else if (this is RelativeLayout) {
        val layoutParams = RelativeLayout.LayoutParams(params);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        view.layoutParams = layoutParams
    } else {
        view.layoutParams = params
    }
    // init runs after the params are chosen, so it can replace them. The view is added to the
    // parent only after that.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

/**
 * Each builder creates one custom view with the unwrapped context, runs init and adds the view to
 * the receiver.
 */
inline fun ViewManager.aspectRatioFrameLayout(init: (AspectRatioFrameLayout.() -> Unit) = {}): AspectRatioFrameLayout = ankoView( { AspectRatioFrameLayout(it) }, 0, init)
inline fun ViewManager.aspectRatioImageView(init: (AspectRatioImageView.() -> Unit) = {}): AspectRatioImageView = ankoView( { AspectRatioImageView(it) }, 0, init)
inline fun ViewManager.typeLabel(init: (TypeLabel.() -> Unit) = {}): TypeLabel = ankoView( { TypeLabel(it) }, 0, init)
inline fun ViewManager.keyboardEditText(init: (KeyboardEditText.() -> Unit) = {}): KeyboardEditText = ankoView( { KeyboardEditText(it) }, 0, init)
inline fun ViewManager.clearableEditText(init: (ClearableEditText.() -> Unit) = {}): ClearableEditText = ankoView( { ClearableEditText(it) }, 0, init)
/**
 * These two require a ViewGroup receiver rather than any ViewManager.
 */
inline fun ViewGroup.observableScrollView(init: (ObservableScrollView.() -> Unit) = {}): ObservableScrollView  = ankoView( { ObservableScrollView(it) }, 0, init)
inline fun ViewGroup.buttonView(init: (ButtonView.() -> Unit) = {}): ButtonView = ankoView( { ButtonView(it) }, 0, init)

/**
 * Function form of the lineSpacingMult assignment that emptyTextView uses.
 */
fun TextView.setLineSpacingMult(mult: Float) { lineSpacingMult = mult }
