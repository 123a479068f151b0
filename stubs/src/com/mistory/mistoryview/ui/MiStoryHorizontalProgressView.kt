// Stand-in for com.mistory.mistoryview.ui.MiStoryHorizontalProgressView (MIStoryView story viewer,
// served by no registry): the row of progress bars, one per story image, of the display screen.
package com.mistory.mistoryview.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class MiStoryHorizontalProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var segmentCount = 1
    private var current = 0
    private var fraction = 0f
    private val gap = 4 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x66, 0xFF, 0xFF, 0xFF) }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setSegmentCount(count: Int) {
        segmentCount = count.coerceAtLeast(1)
        invalidate()
    }

    /** Segments before [index] are full, [index] is filled to [fraction] (0..1), later ones empty. */
    fun setProgress(index: Int, fraction: Float) {
        current = index
        this.fraction = fraction.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val segment = (width - gap * (segmentCount - 1)) / segmentCount
        for (i in 0 until segmentCount) {
            val left = i * (segment + gap)
            canvas.drawRect(left, 0f, left + segment, height.toFloat(), track)
            val filled = when {
                i < current -> 1f
                i == current -> fraction
                else -> 0f
            }
            if (filled > 0f) canvas.drawRect(left, 0f, left + segment * filled, height.toFloat(), fill)
        }
    }
}
