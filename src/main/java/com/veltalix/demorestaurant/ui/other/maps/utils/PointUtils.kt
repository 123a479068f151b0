/*
 * Builds marker bitmaps for map screens: it renders a view into a bitmap, stamps a number
 * (optionally with a minutes label) onto a drawable resource, turns drawables into bitmaps, and
 * draws red warning text inside a blue outline. drawTextToBitmap gets its base image from
 * drawableToBitmap and copies it before drawing on it. The object holds no state, but
 * createDrawableFromView needs an Activity context.
 */
package com.veltalix.demorestaurant.ui.other.maps.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

object PointUtils {

    /**
     * Lays the view out at the full display size, then draws it into a bitmap of its measured
     * size. Any context that is not an Activity makes the cast throw ClassCastException.
     */
    fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        view.measure(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        )
        // The layout spans the whole display, but the bitmap below has only the measured size, so
        // anything drawn outside that area is clipped.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        // A view that measures to zero width or height makes createBitmap throw
        // IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Text sizes are scaled by display density: with density 2, the 24, 12 and 16 sizes become 48,
     * 24 and 32 pixels.
     */
    fun drawTextToBitmap(
        context: Context,
        resId: Int,
        text: String,
        withMin: Boolean
    ): Bitmap {
        val resources: Resources = context.resources
        val scale = resources.displayMetrics.density
        val bitmapDrawable =
            ResourcesCompat.getDrawable(resources, resId, context.theme)
        // Either !! throws NullPointerException if the resource cannot be loaded or the drawable
        // yields no bitmap.
        var bitmap = drawableToBitmap(bitmapDrawable!!)!!

        // drawableToBitmap can return the resource's own bitmap, which may be immutable and
        // shared. A mutable copy lets Canvas draw on it without changing that bitmap. A null
        // config falls back to ARGB_8888.
        bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(bitmap)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = context.getColorFromAttr(R.attr.map_marker_text)

        if (withMin) {
            textPaint.textSize = (24 * scale )

            val textRect = Rect()
            textPaint.getTextBounds(text, 0, text.length, textRect)
            // Example: for a 120-pixel bitmap and text 40 wide, x = 80 / 2.4 ≈ 33.3, left of the
            // true centre at 40. For a height of 120 and text 30 high, the baseline is 150 / 3.1 ≈
            // 48.4, which puts the number in the upper part.
            var x = (bitmap.width - textRect.width()) / 2.4f
            var y = (bitmap.height + textRect.height()) / 3.1f
            canvas.drawText(text, x, y, textPaint)

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = context.getColorFromAttr(R.attr.map_marker_text)
            paint.textSize = (12 * scale)

            val bounds = Rect()
            paint.getTextBounds(
                resources.getString(R.string.unit_minute), 0,
                resources.getString(R.string.unit_minute).length, bounds
            )

            // Example: for a 120-pixel bitmap, a label 20 wide and 10 high gives x ≈ 45.5 and a
            // baseline of 130 / 1.8 ≈ 72.2, below the number.
            x = (bitmap.width - bounds.width()) / 2.2f
            y = (bitmap.height + bounds.height()) / 1.8f

            canvas.drawText(context.resources.getString(R.string.unit_minute), x, y, paint)
        } else {
            val bounds = Rect()
            textPaint.textSize = (16 * scale)
            textPaint.getTextBounds(text, 0, text.length, bounds)
            // A lone "1" uses a larger divisor and so sits further left. For a width of 100 and
            // text 20 wide, the divisor 2.6 gives x ≈ 30.8, while 2.3 gives ≈ 34.8.
            val x = if (text == "1")
                ((bitmap.width - bounds.width()) / 2.6).toFloat()
            else
                ((bitmap.width - bounds.width()) / 2.3).toFloat()
            // Integer division. Because the text rises above its baseline by about its bounds
            // height, a baseline at (height + textHeight) / 2 centres it vertically.
            val y = (bitmap.height + bounds.height()) / 2

            canvas.drawText(text, x, y.toFloat(), textPaint)

        }

        return bitmap
    }

    /**
     * A BitmapDrawable returns its own bitmap, not a copy. Any other drawable is drawn into a new
     * bitmap at its intrinsic size. A drawable with no intrinsic size (-1) makes createBitmap
     * throw.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getPolygonWarningBitmap(context: Context, text: String): Bitmap {
        val scale = context.resources.displayMetrics.density

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = Color.RED
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = (24 * scale)
        val textRect = Rect()
        textPaint.getTextBounds(text, 0, text.length, textRect)
        // The bitmap is exactly the size of the text bounds, so empty text gives zero size and
        // createBitmap throws.
        val bmpText = Bitmap.createBitmap(textRect.width(), textRect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmpText)
        // The x offsets the text's left bearing, so with left alignment the whole text width
        // fits. The baseline at the bottom edge cuts off descenders.
        canvas.drawText(text, (-textRect.left).toFloat(), canvas.height.toFloat(), textPaint)

        val width = canvas.width
        val height = canvas.height
        // halfSide is half the shorter side. Example: for 200×40, halfSide is 20 and the centre is
        // (100, 20), so the rectangle runs from (80, 0) to (200, 40).
        val halfSide = if (width > height) height/2 else width/2
        val cx = width/2
        val cy = height/2

        // the text paint is reused for the rectangle
        // The rectangle is drawn as an outline, so the text under it stays visible.
        textPaint.style = Paint.Style.STROKE
        textPaint.isAntiAlias = true
        textPaint.color = Color.BLUE
        textPaint.style = Paint.Style.STROKE
        canvas.drawRect((cx-halfSide).toFloat(), (cy-halfSide).toFloat(), width.toFloat(),
            (cy+halfSide).toFloat(), textPaint)
        return bmpText
    }
}
