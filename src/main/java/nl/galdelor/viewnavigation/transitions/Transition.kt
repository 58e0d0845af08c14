/*
 * The contract for animating between two screen views, called by Navigator from show.
 */
package nl.galdelor.viewnavigation.transitions

import android.animation.Animator
import android.view.View

import nl.galdelor.viewnavigation.Direction

interface Transition {

    /**
     * Animates from the outgoing view to the incoming one, both already in the container, and
     * calls back once the animation has ended.
     */
    fun animate(from: View, to: View, direction: Direction, callback: Callback): Animator

    /**
     * Navigator removes the outgoing view and destroys the dropped screens in this call, so every
     * transition has to make it.
     */
    interface Callback {
        fun onAnimationEnd()
    }

}
