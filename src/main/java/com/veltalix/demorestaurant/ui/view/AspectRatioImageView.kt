package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose height follows its width by a set ratio (width / height: 2 makes it twice as
 * wide as tall) while that is enabled; with no ratio set it measures as a plain ImageView.
 */
class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var aspectRatio = 0f

    var isAspectRatioEnabled = true
        set(value) {
            field = value
            requestLayout()
        }

    fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // When disabled or with no positive ratio, the size super measured stands.
        if (!isAspectRatioEnabled || aspectRatio <= 0f) return
        val width = measuredWidth
        // Ignores the height spec and drops decimals: width 301 with ratio 2 gives height 150.
        setMeasuredDimension(width, (width / aspectRatio).toInt())
    }
}
