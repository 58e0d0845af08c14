/*
 * Sizes a frame from the width it is offered and passes exact specs on to FrameLayout, so every
 * child is measured against that frame.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import org.jetbrains.anko._FrameLayout

/**
 * A frame whose height follows its width. Unlike AspectRatioImageView the ratio is
 * height / width here: the big list rows use 0.46, so a 360dp wide row is about 166dp tall.
 */
open class AspectRatioFrameLayout(context: Context) : _FrameLayout(context) {

    var aspectRatio = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Only the width spec's size counts. The height spec is ignored, mode included, so a
        // parent's height limit never shrinks the frame.
        val height = Math.round(width * aspectRatio)
        // Measured with exact sizes, so the children fill the computed frame.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
