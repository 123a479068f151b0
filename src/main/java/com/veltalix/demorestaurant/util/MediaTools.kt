/*
 * Draws drawables and bitmaps into new ARGB_8888 bitmaps for map markers and round pictures, and
 * reads the app's label.
 */
package com.veltalix.demorestaurant.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MediaTools {

    /** A map marker icon drawn from a (vector) drawable at its own size; null if there is none. */
    fun bitmapDescriptorFromVector(context: Context, @DrawableRes drawableId: Int): BitmapDescriptor? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
        // A drawable without an intrinsic size reports -1, and createBitmap throws for sides under
        // 1, so each side is at least 1 pixel.
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        // Drawable bounds start empty, so without these bounds nothing would be drawn.
        drawable.setBounds(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /** The largest circle in the middle of the bitmap, transparent around it. */
    fun getCircleBitmap(bitmap: Bitmap): Bitmap? {
        val size = minOf(bitmap.width, bitmap.height)
        // createBitmap can't make a bitmap with no width or height, so an empty source gives null.
        if (size <= 0) return null
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Centre the source under the circle.
        shader.setLocalMatrix(android.graphics.Matrix().apply {
            // Shifting by half the surplus centres the crop: a 200x100 bitmap gives size 100 and
            // an x shift of -50, so source columns 50 to 149 fill the circle.
            setTranslate(-(bitmap.width - size) / 2f, -(bitmap.height - size) / 2f)
        })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader }
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return output
    }

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
