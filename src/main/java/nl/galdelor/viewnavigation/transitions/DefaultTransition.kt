/*
 * Animates a horizontal push between two sibling views. A black overlay fades between clear and
 * 80% opacity while the front view slides along X. Going forward, `to` slides in from the right
 * over the darkening overlay. Going backward, `from` slides out to the right while the overlay
 * clears.
 */
package nl.galdelor.viewnavigation.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import nl.galdelor.viewnavigation.Direction
import nl.galdelor.viewnavigation.animations.Ease
import nl.galdelor.viewnavigation.animations.EasingInterpolator

class DefaultTransition : Transition {

    override fun animate(from: View, to: View, direction: Direction, callback: Transition.Callback): Animator {
        // Set up fade layer
        val group = from.parent as ViewGroup
        val view = View(from.context)
        view.setBackgroundColor(Color.BLACK)
        group.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Bring the view to front that should be visible
        val toBeShown = if (direction == Direction.FORWARD) to else from
        toBeShown.bringToFront()

        var alpha = floatArrayOf(0f, 0.8f)
        if (direction == Direction.BACKWARD) {
            alpha.reverse()
        }

        // With a group 1080 px wide, forward runs translationX from 1080 to 0, and backward runs
        // from 0 to 1080.
        var x = floatArrayOf(group.width.toFloat(), 0f)
        if (direction == Direction.BACKWARD) {
            x.reverse()
        }

        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", *alpha)
        val xAnimator = ObjectAnimator.ofFloat(toBeShown, "translationX", *x)

        val set = AnimatorSet()
        set.duration = 350
        set.interpolator = EasingInterpolator(Ease.CUBIC_OUT)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The overlay is removed before the callback, so the callback sees the container
                // without the extra child.
                group.removeView(view)
                callback.onAnimationEnd()
            }
        })
        set.playTogether(xAnimator, alphaAnimator)
        set.start()

        return set
    }

}
