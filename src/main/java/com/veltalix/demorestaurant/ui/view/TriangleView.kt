/*
 * Draws a filled isosceles triangle that fills the view and points to one side. The color and
 * direction come from XML attributes at construction, and changeColor can change the color later.
 * The shape is recomputed from the current size on every draw.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.veltalix.demorestaurant.R

class TriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Built on first use, which happens after init has read triangleColor from the attributes.
     */
    private val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = triangleColor
        }
    }
    @ColorInt
    var triangleColor: Int = 0
    private var direction: Direction = Direction.Bottom

    init {
        initStyle(context, attrs, defStyleAttr)
    }

    private fun initStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, defStyleAttr, 0)
        triangleColor = arr.getColor(R.styleable.TriangleView_trianglecolor, Color.parseColor("#000000"))
        // Maps the attribute's integer onto a Direction; an unknown value falls back to Bottom.
        direction = when (arr.getInt(R.styleable.TriangleView_direction, Direction.Bottom.value)) {
            Direction.Top.value -> Direction.Top
            Direction.Bottom.value -> Direction.Bottom
            Direction.Left.value -> Direction.Left
            Direction.Right.value -> Direction.Right
            else -> Direction.Bottom
        }
        // The styled attributes are released once read, as TypedArray requires.
        arr.recycle()
    }

    fun changeColor(color: Int) {
        triangleColor = color
        paint.color = triangleColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(calculatePath(direction), paint)
    }

    /**
     * The apex sits at the centre of the pointing edge and the base spans the opposite edge; for
     * Bottom in a 40×20 view the points are (0,0), (20,20) and (40,0). Odd sizes round the apex
     * down.
     */
    private fun calculatePath(direction: Direction): Path {
        val width = width
        val height = height

        val p1: Point
        val p2: Point
        val p3: Point
        when (direction) {
            Direction.Top -> {
                p1 = Point(0, height)
                p2 = Point(width / 2, 0)
                p3 = Point(width, height)
            }
            Direction.Bottom -> {
                p1 = Point(0, 0)
                p2 = Point(width / 2, height)
                p3 = Point(width, 0)
            }
            Direction.Left -> {
                p1 = Point(width, 0)
                p2 = Point(0, height / 2)
                p3 = Point(width, height)
            }
            Direction.Right -> {
                p1 = Point(0, 0)
                p2 = Point(width, height / 2)
                p3 = Point(0, height)
            }
        }
        // The contour is left open, and the fill still closes it back to p1.
        return Path().apply {
            moveTo(p1.x.toFloat(), p1.y.toFloat())
            lineTo(p2.x.toFloat(), p2.y.toFloat())
            lineTo(p3.x.toFloat(), p3.y.toFloat())
        }
    }

    private enum class Direction(val value: Int) {
        Top(0), Bottom(1), Left(2), Right(3);
    }
}
