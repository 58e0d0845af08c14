package nl.selvalia.elcid.customviews

import android.content.Context
import android.view.WindowInsets
import nl.galdelor.viewnavigation.ScreenContainer

/**
 * A ScreenContainer that keeps the last window insets, so a screen added later can read them, and
 * tells its listeners whenever new insets are applied.
 */
class InsetsScreenContainer(context: Context) : ScreenContainer(context) {

    var windowInsets: WindowInsets? = null
        private set

    private val windowInsetsListeners = ArrayList<WindowInsetsListener>()

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        windowInsets = insets
        // A copy, so a listener may remove itself while it is told.
        windowInsetsListeners.toList().forEach { it.onWindowInsetsChanged(insets) }
        return super.onApplyWindowInsets(insets)
    }

    fun addWindowInsetsListener(listener: WindowInsetsListener) {
        if (listener !in windowInsetsListeners) windowInsetsListeners.add(listener)
    }

    fun removeWindowInsetsListener(listener: WindowInsetsListener) {
        windowInsetsListeners.remove(listener)
    }

    interface WindowInsetsListener {
        fun onWindowInsetsChanged(windowInsets: WindowInsets)
    }
}
