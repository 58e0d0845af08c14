// Stands in for Anko (org.jetbrains.anko), which no registry here serves. This is not Anko: it is
// a small replacement written from the app's calls, with only the members the app uses.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds a view with factory in the receiver's context (wrapped in theme unless it is 0), runs
 * init on it and then adds it to the receiver.
 */
inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
