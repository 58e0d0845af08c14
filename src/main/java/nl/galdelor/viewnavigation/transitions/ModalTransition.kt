/*
 * Animates a modal slide between two sibling views. A black overlay fades between clear and 80%
 * opacity while the front view moves along Y. Forward raises `to` from the bottom edge; backward
 * drops `from` back down. The overlay is removed before the callback fires at the end.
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

class ModalTransition : Transition {

    override fun animate(from: View, to: View, direction: Direction, callback: Transition.Callback): Animator {
        // Set up fade layer
        val group = from.parent as ViewGroup
        val view = View(from.context)
        view.setBackgroundColor(Color.BLACK)
        group.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Bring the view to front that should be visible
        val toBeShown = if (direction == Direction.FORWARD) to else from
        toBeShown.bringToFront()

        // Reversed for backward, so the overlay goes from 0.8 to 0 and the view underneath
        // brightens as the top view leaves.
        var alpha = floatArrayOf(0f, 0.8f)
        if (direction == Direction.BACKWARD) {
            alpha.reverse()
        }

        // With a group 1920 px tall, forward runs translationY from 1920 to 0, and backward runs
        // from 0 to 1920.
        var y = floatArrayOf(group.height.toFloat(), 0f)
        if (direction == Direction.BACKWARD) {
            y.reverse()
        }

        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", *alpha)
        val yAnimator = ObjectAnimator.ofFloat(toBeShown, "translationY", *y)

        val set = AnimatorSet()
        set.duration = 300
        // Unlike the single curve in DefaultTransition, the easing here depends on direction:
        // QUINT_IN for backward and QUINT_OUT for forward.
        set.interpolator = if (direction == Direction.BACKWARD) EasingInterpolator(Ease.QUINT_IN) else EasingInterpolator(Ease.QUINT_OUT)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                group.removeView(view)
                callback.onAnimationEnd()
            }
        })
        set.playTogether(yAnimator, alphaAnimator)
        set.start()

        return set
    }

}
