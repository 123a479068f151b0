/*
 * Extends FlexboxLayoutManager so that any ViewGroup.LayoutParams are wrapped into Flexbox layout
 * params, and so that an exception raised while laying out children does not propagate. The
 * constructors pass their arguments straight to the superclass.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager

import timber.log.Timber

class FlexboxLayoutManagerWrapper : FlexboxLayoutManager {
    constructor(context: Context) : super(context)

    constructor(context: Context, flexDirection: Int) : super(context, flexDirection)

    constructor(context: Context, flexDirection: Int, flexWrap: Int)
            : super(context, flexDirection, flexWrap)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): FlexboxLayoutManager.LayoutParams {
        return FlexboxLayoutManager.LayoutParams(lp)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Any exception from the superclass pass is caught and only logged, so the pass ends
        // wherever the superclass stopped, and the same text is logged whatever the cause.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Timber.e("Child is empty")
        }
    }
}
