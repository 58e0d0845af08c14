// Stands in for Anko (org.jetbrains.anko), which no registry here serves. This is not Anko: it is
// a small replacement written from the app's calls, with only the members the app uses.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/**
 * The layout drawerLayout's block runs on; a child given a START or END gravity is a drawer.
 */
open class _DrawerLayout(ctx: Context) : DrawerLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, gravity: Int = Gravity.NO_GRAVITY, init: DrawerLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = DrawerLayout.LayoutParams(width, height, gravity).apply(init) }
}

inline fun ViewManager.drawerLayout(init: _DrawerLayout.() -> Unit): DrawerLayout = ankoView({ _DrawerLayout(it) }, 0, init)

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit): SwipeRefreshLayout = ankoView({ SwipeRefreshLayout(it) }, 0, init)
