package nl.selvalia.elcid.customviews

import android.content.Context
import org.jetbrains.anko._FrameLayout

/**
 * A frame whose other side follows the dominant one. Unlike AspectRatioImageView the ratio is
 * height / width here: the big list rows use 0.46, so a 360dp wide row is about 166dp tall.
 */
open class AspectRatioFrameLayout(context: Context) : _FrameLayout(context) {

    var aspectRatio = 1f
    var dominantMeasurement = MEASUREMENT_WIDTH

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (dominantMeasurement == MEASUREMENT_HEIGHT) {
            width = Math.round(height / aspectRatio)
        } else {
            height = Math.round(width * aspectRatio)
        }
        // Measured with exact sizes, so the children fill the computed frame.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    companion object {
        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1
    }
}
