/*
 * Five easing curves that EasingInterpolator hands to Android animators.
 */
package nl.galdelor.viewnavigation.animations

import kotlin.math.sqrt

/**
 * Easing curves, each mapping the elapsed fraction (0 to 1) to the animated fraction.
 */
enum class Ease(private val curve: (Float) -> Float) {
    /**
     * Example at t = 0.5: (0.5 − 1)³ + 1 = 0.875, so most of the motion is done by half time.
     */
    CUBIC_OUT({ t -> (t - 1).let { it * it * it + 1 } }),
    QUINT_IN({ t -> t * t * t * t * t }),
    QUINT_OUT({ t -> (t - 1).let { it * it * it * it * it + 1 } }),
    CIRC_IN({ t -> 1 - sqrt(1 - t * t) }),
    CIRC_OUT({ t -> (t - 1).let { sqrt(1 - it * it) } });

    fun getOffset(fraction: Float): Float = curve(fraction)
}
