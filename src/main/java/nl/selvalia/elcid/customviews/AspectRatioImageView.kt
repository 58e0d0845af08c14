/*
 * Measures an ImageView so its sides keep aspectRatio. The side that is not dominant is derived
 * from the dominant one, and both are handed on as exact sizes.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.widget.ImageView

/**
 * An ImageView whose other side follows the dominant one. The ratio is width / height: at 1.44 a
 * 360dp wide image is 250dp tall, and with the height dominant an 80dp tall image at 1.375 is
 * 110dp wide.
 */
open class AspectRatioImageView(context: Context) : ImageView(context) {

    var aspectRatio = 1f
    /**
     * MEASUREMENT_WIDTH or MEASUREMENT_HEIGHT; any other value is treated as width.
     */
    var dominantMeasurement = MEASUREMENT_WIDTH

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (dominantMeasurement == MEASUREMENT_HEIGHT) {
            // Here the width spec is discarded, and the height spec's size decides whatever its
            // mode.
            width = Math.round(height * aspectRatio)
        } else {
            height = Math.round(width / aspectRatio)
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    companion object {
        const val MEASUREMENT_WIDTH = 0
        const val MEASUREMENT_HEIGHT = 1
    }
}
