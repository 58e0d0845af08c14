/*
 * Fades a toolbar's background drawable from transparent to opaque as content scrolls beneath it.
 * Full opacity is reached once the scroll passes the header height minus the toolbar height.
 * RecyclerView scrolls, ObservableScrollView scrolls and direct calls all funnel into onScroll,
 * which maps a position to a 0–1 ratio and then to a 0–255 alpha. currentAlpha keeps the last
 * applied alpha, so the fade animations start from whatever is showing now.
 */
package nl.selvalia.elcid.utils

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.ObservableScrollView
import nl.selvalia.elcid.interfaces.OnScrollChangedListener

/**
 * The given drawable becomes the toolbar's background, and every alpha change is applied to that
 * drawable.
 */
class FadingToolbarHelper(private val toolbar: View,
                          headerHeight: Int,
                          drawable: Drawable = toolbar.context.getDrawable(R.drawable.background_gradient)!!) : RecyclerView.OnScrollListener(),
    OnScrollChangedListener {

    /**
     * This is the scroll distance in pixels over which the alpha goes from 0 to 255; a value of
     * zero or less keeps the toolbar transparent at every position.
     */
    private var maxScrollAlpha: Int = 0
    private var currentAlpha = 255

    init {
        toolbar.background = drawable

        // If the toolbar has not been laid out yet, its height is 0 and the range equals the full
        // header height.
        maxScrollAlpha = headerHeight - toolbar.height
        // This starts the toolbar fully transparent: position 0 gives ratio 0 and alpha 0, which
        // overrides the initial 255.
        onScroll(0)
    }

    fun onAttach(scrollView: ObservableScrollView) {
        onScroll(scrollView.scrollY)
    }

    private fun updateToolbarTransparency(scrollRatio: Float) {
        currentAlpha = (scrollRatio * 255).toInt()

        val background = toolbar.background
        background.alpha = currentAlpha
    }

    private fun getScrollRatio(yScrollPosition: Int): Float {
        return if (yScrollPosition > 0 && maxScrollAlpha > 0) {
            // For example, a header of 400 and a toolbar of 100 give a range of 300. A scroll of
            // 150 gives 0.5 and alpha 127, while a scroll of 500 is clamped to 300 and gives 1.0
            // and alpha 255.
            Math.min(Math.max(yScrollPosition, 0), maxScrollAlpha).toFloat() / maxScrollAlpha
        } else {
            0f
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager

        (layoutManager as? LinearLayoutManager)?.let { linearLayoutManager ->
            if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                onScroll(recyclerView.computeVerticalScrollOffset())
            } else {
                onScroll(maxScrollAlpha)
            }
        }
    }

    override fun onScroll(l: Int, scrollPosition: Int) {
        onScroll(scrollPosition)
    }

    fun onScroll(yScrollPosition: Int) {
        updateToolbarTransparency(getScrollRatio(yScrollPosition))
    }

    /**
     * Call this after the header is resized; it recomputes the range and reapplies the alpha for
     * the current position.
     */
    fun updateHeaderHeight(newHeaderHeight: Int, scrollPosition: Int) {
        maxScrollAlpha = newHeaderHeight - toolbar.height
        onScroll(scrollPosition)
    }

    /**
     * currentAlpha is updated on every frame, so a later fade or scroll continues from the
     * animated value.
     */
    fun fadeOut(duration: Long) {
        val animation = ValueAnimator.ofInt(currentAlpha, 0)

        animation.duration = duration
        animation.addUpdateListener { anim ->
            currentAlpha = anim.animatedValue as Int

            val background = toolbar.background
            background.alpha = currentAlpha
        }
        animation.start()
    }

    fun fade(duration: Long, yScrollPosition: Int) {
        // The target is the alpha that onScroll would apply at this position, reached gradually
        // instead of at once.
        val to = ratioToAlpha(getScrollRatio(yScrollPosition))
        val animation: ValueAnimator = ValueAnimator.ofInt(currentAlpha, to)

        animation.duration = duration
        animation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                currentAlpha = animation.animatedValue as Int

                val background = toolbar.background
                background.alpha = currentAlpha
            }
        })

        animation.start()
    }

    private fun ratioToAlpha(scrollRatio: Float): Int {
        return (scrollRatio * 255.0f).toInt()
    }


}
