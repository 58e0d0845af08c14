/*
 * Cross-fades from one screen view to the next: the outgoing content fades out, then the incoming
 * view fades in, and the navigation callback is told once both fades are done.
 */
package nl.selvalia.elcid.screens.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

import nl.galdelor.viewnavigation.Direction
import nl.galdelor.viewnavigation.animations.Ease
import nl.galdelor.viewnavigation.animations.EasingInterpolator
import nl.galdelor.viewnavigation.transitions.Transition
import nl.selvalia.elcid.screens.views.BaseDrawerScreenView

class DrawerTransition : Transition {
  override fun animate(from: View, to: View, direction: Direction, callback: Transition.Callback): Animator {
    // Fade only the main content of a drawer screen, so the drawer itself stays visible
    val actual = (from as? BaseDrawerScreenView)?.mainContent ?: from

    to.bringToFront()
    // Hidden before the set starts, because the incoming view is already on top and would
    // otherwise show at full opacity while the outgoing content fades.
    to.alpha = 0f;

    val fromAlphaAnimator = ObjectAnimator.ofFloat(actual, "alpha", 1f, 0f)
    val toAlphaAnimator = ObjectAnimator.ofFloat(to, "alpha", 0f, 1f)
    return AnimatorSet().apply {
      fromAlphaAnimator.duration = 250
      toAlphaAnimator.duration = 250
      fromAlphaAnimator.interpolator = EasingInterpolator(Ease.CIRC_OUT)
      toAlphaAnimator.interpolator = EasingInterpolator(Ease.CIRC_IN)
      // Fires once, when the whole set ends after both fades, not after the first one.
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
          callback.onAnimationEnd()
        }
      })
      // Played one after the other, so the transition takes 500 ms and the incoming view only
      // starts to appear once the outgoing content is fully transparent.
      playSequentially(fromAlphaAnimator, toAlphaAnimator)
      start()
    }
  }
}
