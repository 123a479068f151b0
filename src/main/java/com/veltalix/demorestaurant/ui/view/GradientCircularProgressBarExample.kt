/*
 * Draws a ring-shaped loading spinner: a full background circle, plus a body arc that fades from
 * transparent to red and carries a blurred outer glow. At construction a background thread grows
 * the arc from 30 to 270 degrees, posting a redraw at each step. onDraw reads that length, and
 * once it reaches 270 it starts an endless animation of the view's own rotation property. The
 * sweep gradient is rebuilt in onSizeChanged around the view centre and shared by the body and
 * glow paints.
 */
package com.veltalix.demorestaurant.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.res.ResourcesCompat

import com.veltalix.demorestaurant.R

import kotlin.properties.Delegates

class GradientCircularProgressBarExample @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null,
                                         defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    companion object {
        private const val ROTATION_DURATION = 2500
        private const val ROTATION_LENGTH = 360
        private const val BODY_LENGTH = 270

        private const val BODY_STROKE_WIDTH = 8
        private const val GLOW_STROKE_WIDTH = 8
        private const val PADDING = 12

        private const val ROTATION_PROPERTY_NAME = "rotation"
        /**
         * 0.75 of a full sweep is 270 degrees, matching BODY_LENGTH, so the gradient goes from
         * transparent at 0 degrees to full red at 270 degrees.
         */
        private const val NORMALIZED_GRADIENT_LENGTH = .75f

        private const val rotation = 0f
    }

    /**
     * These belong to each view, so two views keep their own paints, rect, length and animator.
     */
    private var mPaddingPx: Float by Delegates.notNull()
    private var mBodyStrokeWidthPx: Float by Delegates.notNull()
    private var mGlowStrokeWidthPx: Float by Delegates.notNull()

    private lateinit var mPaintBackground: Paint
    private lateinit var mPaintBody: Paint
    private lateinit var mPaintGlow: Paint

    private lateinit var mBodyGradient: SweepGradient
    private lateinit var mBodyGradientFromToColors: IntArray
    private lateinit var mGradientFromToPositions: FloatArray

    private lateinit var mRotationAnimator: ObjectAnimator
    /**
     * The grow thread writes this value and the UI thread reads it in onDraw, so it is marked
     * volatile to keep each write visible to the reader.
     */
    @Volatile
    private var growBodyLength = 0
    private lateinit var mRect: RectF


    init {
        // A software layer is needed for the glow paint's BlurMaskFilter to be rendered, since
        // hardware-accelerated drawing ignores mask filters.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val accentBlack = ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null)
        val red = ResourcesCompat.getColor(resources, R.color.colorAccent, null)
        val darkRed = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)

        resources.displayMetrics.apply {
            mBodyStrokeWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BODY_STROKE_WIDTH.toFloat(), this)
            mPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING.toFloat(), this)
            mGlowStrokeWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GLOW_STROKE_WIDTH.toFloat(), this)
        }

        mPaintBackground = Paint().apply {
            color = accentBlack
            strokeWidth = mBodyStrokeWidthPx
            style = Paint.Style.STROKE
        }

        mRect = RectF()

        mPaintBody = Paint().apply {
            isAntiAlias = true
            color = red
            strokeWidth = mBodyStrokeWidthPx
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        mPaintGlow = Paint().apply {
            set(mPaintBody)
            color = darkRed
            strokeWidth = mGlowStrokeWidthPx
            // The blur radius reuses the body stroke width, and OUTER keeps only the halo outside
            // the stroke, so the glow does not tint the body.
            maskFilter = BlurMaskFilter(mBodyStrokeWidthPx, BlurMaskFilter.Blur.OUTER)
        }


        mBodyGradientFromToColors = intArrayOf(Color.TRANSPARENT, red)
        mGradientFromToPositions = floatArrayOf(0f, NORMALIZED_GRADIENT_LENGTH)
        mRotationAnimator = createRotationAnimator()
        // Growth starts as soon as the view is constructed, whether or not it is attached or sized
        // yet.
        growBody()

    }

    override fun onDraw(canvas: Canvas?) {
        val left = mPaddingPx
        val top = mPaddingPx
        val right = width.toFloat() - mPaddingPx
        val bottom = height.toFloat() - mPaddingPx

        // The stroke is centred on the rect edge, so the 12 dp inset leaves room for half of the 8
        // dp stroke (4 dp) plus the glow.
        mRect.set(left, top, right, bottom)

        // Start spinning once the body has fully grown
        if (!mRotationAnimator.isStarted && growBodyLength == BODY_LENGTH){
            mRotationAnimator.start()
        }

        canvas?.rotate(rotation, (width / 2).toFloat(), (height / 2).toFloat())
        canvas?.drawArc(mRect, 0f, 360f, false, mPaintBackground)
        // The glow is drawn before the body so the sharp body stroke sits on top of its halo. Both
        // start at 10 degrees.
        canvas?.drawArc(mRect, 10f, growBodyLength.toFloat(), false, mPaintGlow)
        canvas?.drawArc(mRect, 10f, growBodyLength.toFloat(), false, mPaintBody)
        Log.d("onDraw", "START!!!")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()

        // Both paints share this shader. Rebuilding it here keeps the gradient centred whenever
        // the view's size changes.
        mBodyGradient = SweepGradient(centerX, centerY, mBodyGradientFromToColors, mGradientFromToPositions)
        mPaintBody.shader = mBodyGradient
        mPaintGlow.shader = mBodyGradient
    }

    private fun growBody(){
        val growThread = Thread {
            // 241 steps of 8 ms each grow the arc from 30 to 270 degrees in roughly 1.9 seconds;
            // each step asks the UI thread to redraw with postInvalidate().
            for (i in 30..BODY_LENGTH){
                growBodyLength = i
                this.postInvalidate()
                try {
                    Thread.sleep(8)
                } catch (e: Exception){
                    // An interrupted sleep is only logged, and the loop goes on to the next step.
                    e.printStackTrace()
                }
            }
        }
        growThread.start()
    }

    private fun createRotationAnimator(): ObjectAnimator {

        // With a single target value, the animator starts from the view's current rotation and
        // turns the whole view to 360 degrees every 2.5 s. RESTART with INFINITE repeats the cycle
        // forever.
        val animate = ObjectAnimator.ofFloat(this, ROTATION_PROPERTY_NAME, ROTATION_LENGTH.toFloat()).apply {
            duration = ROTATION_DURATION.toLong()
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
        }
        return animate
    }

}
