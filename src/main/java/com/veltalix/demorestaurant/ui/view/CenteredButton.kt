/*
 * Draws a button's text and its left compound drawable as one block, centered horizontally.
 * Gravity is forced to start so the base class lays the content out from the left edge. onDraw
 * then measures the widest text line plus the drawable and shifts the canvas right by half of the
 * width left over.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import com.veltalix.demorestaurant.R

class CenteredButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyle) {

    init {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    override fun onDraw(canvas: Canvas) {
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()

        // Uses the largest right edge of any text line. If there is no layout yet, the text counts
        // as zero width.
        val textWidth = if (layout == null) 0.0f else {
            var width = 0.0f
            for (i in 0 until layout.lineCount) {
                width = Math.max(width, layout.getLineRight(i))
            }
            width
        }

        val drawableSize = compoundDrawables[0]?.intrinsicWidth ?: 0
        val allWidth = textWidth + drawableSize

        // Text and left drawable are shifted together so the whole content is centered
        val totalWidth =
            allWidth + (if (textWidth > 0.0f && compoundDrawables[0] != null) compoundDrawablePadding else 0)
        // The drawable padding is counted only when there is both text and a left drawable. For
        // example, with 200 px available and 120 px of content, the canvas moves 40 px right. save
        // and restore keep that shift from affecting anything drawn after super.onDraw.
        canvas.save()
        canvas.translate((availableWidth - totalWidth) / 2, 0.0f)
        super.onDraw(canvas)
        canvas.restore()
    }
}
