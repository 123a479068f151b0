package com.veltalix.demorestaurant.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * The bitmap on a circle of [color] that shows [borderSize] pixels around it (for round marker
 * icons); null if the bitmap is empty.
 */
fun Bitmap.createBitmapWithBorder(borderSize: Number, color: Int): Bitmap? {
    // An empty bitmap gives null rather than a plain circle.
    if (width <= 0 || height <= 0) return null
    val border = borderSize.toFloat()
    // For example, 100x60 with border 4 gives a 108x108 image, with the bitmap drawn at (4, 24).
    val size = (maxOf(width, height) + border * 2).toInt()
    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    canvas.drawBitmap(this, (size - width) / 2f, (size - height) / 2f, null)
    return output
}
