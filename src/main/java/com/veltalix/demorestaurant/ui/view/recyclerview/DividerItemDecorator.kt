/*
 * Draws a horizontal divider drawable under RecyclerView children and can reserve matching space
 * below items. onDraw spans the divider between the parent's inner edges, optionally inset by
 * startPadding and endPadding, and places it at each child's bottom edge plus its bottom margin.
 * When withCustomOffset is set, getItemOffsets pushes items apart by the divider_medium dimension,
 * and onDraw stretches the divider by that same amount so it fills the gap.
 */
package com.veltalix.demorestaurant.ui.view.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R

class DividerItemDecorator(
    val context: Context,
    private val includeEndPosition: Boolean,
    private val withSidePadding: Boolean,
    startPadding: Int?,
    endPadding: Int?,
    private val withCustomOffset: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * The !! makes construction throw if the divider drawable cannot be loaded.
     */
    private val divider: Drawable = ContextCompat.getDrawable(context, R.drawable.divider)!!
    /**
     * These 60 px defaults stay in effect only when the constructor receives null for the matching
     * padding.
     */
    private var startPadding: Int = 60
    private var endPadding: Int = 60

    /**
     * These values select a resource size in prepareSizes; any other value leaves both paddings
     * unchanged.
     */
    companion object {
        const val DIVIDER_SMALL = 1
        const val DIVIDER_MEDIUM = 2
        const val DIVIDER_BIG = 3
    }

    init {
            startPadding?.let {this.startPadding = it}
            endPadding?.let {this.endPadding = it}
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = parent.paddingLeft + (if (withSidePadding) startPadding else 0)
        val dividerRight = parent.width - parent.paddingRight - (if (withSidePadding) endPadding else 0)

        // This is the last child index drawn, not a count. With 5 attached children,
        // includeEndPosition true draws under indices 0..4, and false draws under 0..3, so the
        // last visible child gets no divider.
        val childCount = parent.childCount - if (includeEndPosition) 1 else 2
        (0..childCount)
            .map { parent.getChildAt(it) }
            .forEach {
                val params = it.layoutParams as RecyclerView.LayoutParams

                val dividerTop = it.bottom + params.bottomMargin
                // The extra divider_medium height matches the bottom offset added in
                // getItemOffsets, so the drawn divider covers the reserved gap.
                val dividerBottom = dividerTop + divider.intrinsicHeight + if (withCustomOffset) context.resources.getDimensionPixelSize(R.dimen.divider_medium) else 0

                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
                divider.draw(canvas)
            }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (withCustomOffset) {
            // With itemCount 5 and includeEndPosition false, positions 0..3 get the offset and
            // position 4 gets none.
            if (parent.getChildAdapterPosition(view) < state.itemCount - if (!includeEndPosition) 1 else 0)
                outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.divider_medium)
        } else
            super.getItemOffsets(outRect, view, parent, state)
    }

    /**
     * Sets the start and end padding to the same dimension resource.
     */
    private fun prepareSizes(dividerType: Int) {
        when (dividerType) {
            DIVIDER_SMALL -> {
                endPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_small)
                startPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_small)
            }
            DIVIDER_MEDIUM -> {
                endPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_medium)
                startPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_medium)
            }
            DIVIDER_BIG -> {
                endPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_big)
                startPadding = this.context.resources.getDimensionPixelSize(R.dimen.divider_big)
            }
        }
    }

}
