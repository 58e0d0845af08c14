/*
 * Forwards ScrollView's scroll changes to one optional listener, after ScrollView's own handling.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.widget.ScrollView
import nl.selvalia.elcid.interfaces.OnScrollChangedListener

/**
 * A ScrollView that reports its new scroll position to one listener.
 */
class ObservableScrollView(context: Context) : ScrollView(context) {

    private var onScrollChangedListener: OnScrollChangedListener? = null

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    fun setOnScrollChangedListener(listener: OnScrollChangedListener?) {
        onScrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only the new x and y are passed on; the old position is dropped.
        onScrollChangedListener?.onScroll(l, t)
    }
}
