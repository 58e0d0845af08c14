// Stands in for Anko (org.jetbrains.anko), which no registry here serves. This is not Anko: it is
// a small replacement written from the app's calls, with only the members the app uses.
package org.jetbrains.anko.appcompat.v7

import android.view.ViewManager
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.toolbar(init: Toolbar.() -> Unit): Toolbar = ankoView({ Toolbar(it) }, 0, init)
