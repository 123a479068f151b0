/*
 * Paints a rounded background and, over it, one blurred stroke that sweeps left to right as
 * positionPercent changes, clipped to the same rounded shape. onBoundsChange must run before a
 * meaningful draw, because it derives the sweep length, the start offset, the line's extent and
 * the clip path from the bounds. draw only maps the current position onto that precomputed range.
 * An animator drives positionPercent, usually through POSITION, and each changed value invalidates
 * the drawable.
 */
package com.veltalix.demorestaurant.ui.view

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Property
import androidx.annotation.ColorInt
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Drawable for shimmer effect. Supports percentage of gradient position only. Use [POSITION] with
 * ObjectAnimator to run animation.
 *
 * @param backgroundColor colors of background.
 * @param shimmerColor color of shimmer effect.
 * @param shimmerWidth width of shimmer effect
 * @param shimmerAngle angle of shimmer effect - angle between shimmer effect and a horizontal line.
 * 0 is a horizontal line, so vertical is 90, -90.
 * @param blurRadius radius of shimmer effect blurring.
 * @param backgroundRadius radius of background corners rounding.
 */
class ShimmerDrawable(
    @ColorInt private val backgroundColor: Int,
    @ColorInt private val shimmerColor: Int,
    private val shimmerWidth: Float,
    private val shimmerAngle: Float = 0f,
    private val blurRadius: Float = shimmerWidth,
    private val backgroundRadius: Float = 12f,
) :
    Drawable() {


    /**
     * draw reads this as thousandths of fullPathLength, so 500 places the line halfway along the
     * sweep.
     */
    var positionPercent: Int = 0
        set(value) {
            require(positionPercent in 0..1000) { "Position percent must be in 0..100" }
            if (value != field) {
                field = value
                invalidateSelf()
            }
        }

    init {
        require(blurRadius >= 0) { "Blur radius must be >= 0" }
        require(shimmerWidth > 0) { "Shimmer width must be > 0" }
        require(shimmerAngle in -90f..90f) { "Shimmer angle must be in bounds [-90; 90]" }
    }

    /**
     * Both are derived in onBoundsChange and stay 0 until then, so before bounds are set the line
     * is drawn at x 0.
     */
    private var fullHorizontalOffset = 0f
    private var fullPathLength = 0f

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
    }

    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = shimmerWidth
        color = shimmerColor
        if (blurRadius > 0f) {
            maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        }
    }

    private var boundsF = RectF(bounds)
    private var shimmerBounds = RectF()
    private var strokePath = Path().apply {
        addRoundRect(
            RectF(bounds),
            backgroundRadius,
            backgroundRadius,
            Path.Direction.CW
        )
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(boundsF, backgroundRadius, backgroundRadius, backgroundPaint)

        if (positionPercent == 0 || positionPercent == 100) {
            return
        }

        // The clip and transforms below are undone in finally, so none of them leak into later
        // drawing on this canvas.
        val saveState = canvas.save()

        try {
            canvas.clipPath(strokePath)

            val currentGradientPositionX = positionPercent / 1000f * fullPathLength - fullHorizontalOffset
            // The line is shifted to x and then tilted by shimmerAngle about the point (x, 0).
            canvas.rotate(shimmerAngle, currentGradientPositionX, 0f)
            canvas.translate(currentGradientPositionX, 0f)

            canvas.drawLine(
                shimmerBounds.left,
                shimmerBounds.top,
                shimmerBounds.right,
                shimmerBounds.bottom,
                shimmerPaint
            )
        } finally {
            canvas.restoreToCount(saveState)
        }
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        shimmerPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        shimmerPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Length of a line crossing the full height at shimmerAngle, height / |cos|; for example,
        // height 100 at 60° gives 200.
        val shimmerLineLength =
            bounds.height() / abs(cos(Math.PI * shimmerAngle / 180)).toDouble()
        // Horizontal run of that tilted line: sqrt(200² − 100²) ≈ 173 in the example, and 0 at
        // angle 0.
        val shimmerHorizontalOffset = sqrt(
            shimmerLineLength.pow(2) - bounds.height().toFloat().toDouble().pow(2).toFloat()
        ).toFloat()
        // Extra length past each end, so the slanted, blurred ends are not cut off inside the
        // bounds: |tan| × half the width plus twice the blur, for example 0 + 20 for angle 0 and
        // blur 10.
        val shimmerLineVerticalOffset = abs(tan(Math.PI * shimmerAngle / 180)).toFloat() *
                (shimmerWidth / 2) + 2 * blurRadius
        // Distance from the line centre to a corner of the stroke end, sqrt(10² + 20²) ≈ 22.4 for
        // width 20 and the offset above.
        val strokePathTopRightX = sqrt(
            (shimmerWidth / 2).toDouble().pow(2).toFloat() +
                    (shimmerLineVerticalOffset).toDouble().pow(2).toFloat()
        ).toFloat()
        // The sweep covers the width, the tilt run and one corner distance per side, so the stroke
        // starts and ends outside the clip; for 100×100 bounds at angle 0 this is about 144.7 with
        // start offset 22.4, and position 500 lands at 72.4 − 22.4 = 50.
        fullPathLength = bounds.width().toFloat() +
                shimmerHorizontalOffset + 2 * strokePathTopRightX
        fullHorizontalOffset = shimmerHorizontalOffset +
                strokePathTopRightX
        shimmerBounds = RectF(
            bounds.left.toFloat(),
            bounds.top - shimmerLineVerticalOffset,
            bounds.left.toFloat(),
            shimmerLineLength.toFloat() + shimmerLineVerticalOffset
        )
        boundsF = RectF(bounds)
        strokePath = Path().apply {
            addRoundRect(
                boundsF,
                backgroundRadius,
                backgroundRadius,
                Path.Direction.CW
            )
        }
    }

    companion object {
        /**
         * An Int property for ObjectAnimator, as in ObjectAnimator.ofInt(drawable, POSITION, from,
         * to); each set goes through positionPercent, so its check and its invalidation apply.
         */
        val POSITION = object : Property<ShimmerDrawable, Int>(
            java.lang.Integer.TYPE,
            "position",
        ) {
            override fun get(drawable: ShimmerDrawable): Int = drawable.positionPercent

            override fun set(drawable: ShimmerDrawable, value: Int) {
                drawable.positionPercent = value
            }
        }
    }
}
