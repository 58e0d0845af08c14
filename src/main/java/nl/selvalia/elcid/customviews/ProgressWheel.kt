/*
 * Draws an arc that redraws itself every frame. spin sets the flag and the start time. Each onDraw
 * moves the angle on by the time since the last frame and asks for the next frame. stopSpinning
 * clears the flag, so the next onDraw draws and asks for nothing, which ends the loop.
 */
package nl.selvalia.elcid.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.View

/**
 * A spinning arc in barColor, drawn only between spin() and stopSpinning(). It turns once a
 * second, centred in the view.
 */
class ProgressWheel(context: Context) : View(context) {

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        // 4dp in pixels, for example 8px at density 2.
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val arcBounds = RectF()
    private var spinning = false
    private var angle = 0f
    private var lastFrameTime = 0L

    var barColor: Int = Color.BLACK
        set(value) {
            field = value
            barPaint.color = value
            invalidate()
        }

    fun spin() {
        spinning = true
        // Reset here so the first frame after a pause does not jump by the whole idle time.
        lastFrameTime = SystemClock.uptimeMillis()
        invalidate()
    }

    fun stopSpinning() {
        spinning = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!spinning) return

        val now = SystemClock.uptimeMillis()
        // 0.36 degrees per millisecond, so a 16ms frame adds 5.76 degrees.
        angle = (angle + (now - lastFrameTime) * 0.36f) % 360f
        lastFrameTime = now

        // The largest square that fits inside the padding, less half the stroke so it is not cut.
        val inset = barPaint.strokeWidth / 2
        // This is a radius. A 100 × 60 view without padding and with an 8px stroke gives 60 / 2 −
        // 4 = 26.
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f - inset
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        arcBounds.set(centerX - size, centerY - size, centerX + size, centerY + size)
        canvas.drawArc(arcBounds, angle, 270f, false, barPaint)

        // Reached only while spinning, so a stopped wheel schedules no frames.
        postInvalidateOnAnimation()
    }
}
