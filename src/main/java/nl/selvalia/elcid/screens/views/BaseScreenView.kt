/*
 * Gives each screen a background colour, the content view, and a gradient strip sized to the top
 * window inset, with the content pushed below that strip. setupView must run before
 * updateStatusBarView, since both use its lateinit fields. A new inset resizes the strip, and the
 * strip's layout listener then moves the content.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.view.View
import android.view.WindowInsets

import androidx.appcompat.widget.Toolbar

import nl.galdelor.viewnavigation.ScreenView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.bindOptionalView

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.view

open class BaseScreenView(context: Context) : ScreenView(context) {
    val toolbar : Toolbar? by bindOptionalView(R.id.toolbar)
    lateinit var baseScreenView : View
    lateinit var statusBarView : View

    init {
        backgroundResource = R.color.background
    }

    protected open fun setupView(view : View) {
        baseScreenView = view
        addView(view)

        statusBarView = view {
            backgroundResource = R.drawable.background_gradient
        }

        // Push the content down by the bottom edge of the status bar view
        statusBarView.addOnLayoutChangeListener { _, _, _, _, topMargin, _, _, _, _ ->
            baseScreenView.lparamsMargin.topMargin = topMargin
            baseScreenView.requestLayout()
        }
    }

    open fun updateStatusBarView(windowInsets: WindowInsets? = null) {
        windowInsets?.also {
            // Example: a top inset of 24px makes the strip 24px tall, its bottom becomes 24, and
            // the layout listener copies that into the content's top margin. A null argument
            // changes nothing.
            statusBarView.layoutParams.height = it.systemWindowInsetTop
            statusBarView.requestLayout()
        }
    }
}
