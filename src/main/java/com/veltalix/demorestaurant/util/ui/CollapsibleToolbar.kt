/*
 * A MotionLayout whose transition progress follows the scroll of its AppBarLayout parent. It
 * subscribes to offset changes when attached and unsubscribes when detached, and does nothing if
 * the parent is another view type.
 */
package com.veltalix.demorestaurant.util.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * Работает только с AppBarLayout
 */
class CollapsibleToolbar @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : MotionLayout(context, attrs, defStyleAttr),
        AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // With a scroll range of 200, an offset of -50 sets progress to 0.25 and -200 sets it to
        // 1, the collapsed end.
        val percent = -verticalOffset / (appBarLayout?.totalScrollRange)!!.toFloat()
        progress = percent
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? AppBarLayout)?.addOnOffsetChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        (parent as? AppBarLayout)?.removeOnOffsetChangedListener(this)
        super.onDetachedFromWindow()
    }
}
