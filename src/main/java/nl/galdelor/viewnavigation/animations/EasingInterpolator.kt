/*
 * Lets an Android animator follow one of the Ease curves.
 */
package nl.galdelor.viewnavigation.animations

import android.animation.TimeInterpolator

class EasingInterpolator(private val ease: Ease) : TimeInterpolator {

    override fun getInterpolation(input: Float): Float = ease.getOffset(input)

}
