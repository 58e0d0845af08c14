/*
 * Caches and broadcasts window insets. Each inset pass stores the insets, calls every listener in
 * the order they were added, and only then lets FrameLayout handle them.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.view.WindowInsets
import nl.galdelor.viewnavigation.ScreenContainer

/**
 * A ScreenContainer that keeps the last window insets, so a screen added later can read them, and
 * tells its listeners whenever new insets are applied.
 */
class InsetsScreenContainer(context: Context) : ScreenContainer(context) {

    /**
     * Null until the first inset pass reaches this view.
     */
    var windowInsets: WindowInsets? = null
        private set

    /**
     * A listener added twice is called twice, and remove drops one entry.
     */
    private val windowInsetsListeners = ArrayList<WindowInsetsListener>()

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        windowInsets = insets
        windowInsetsListeners.forEach { it.onWindowInsetsChanged(insets) }
        return super.onApplyWindowInsets(insets)
    }

    fun addWindowInsetsListener(listener: WindowInsetsListener) {
        windowInsetsListeners.add(listener)
    }

    fun removeWindowInsetsListener(listener: WindowInsetsListener) {
        windowInsetsListeners.remove(listener)
    }

    interface WindowInsetsListener {
        fun onWindowInsetsChanged(windowInsets: WindowInsets)
    }
}
