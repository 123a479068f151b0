package com.veltalix.demorestaurant.util.ui

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Changes a ConstraintLayout's constraints in a block:
 * `KotlinConstraintSet { clones(layout); topToBottomOf(R.id.a, R.id.b); appliesTo(layout) }`.
 */
class KotlinConstraintSet(block: KotlinConstraintSet.() -> Unit) {

    private val constraintSet = ConstraintSet()

    /**
     * The block runs during construction and needs constraintSet, so the property must stay
     * declared above init.
     */
    init {
        block()
    }

    /** Starts from the layout's present constraints. */
    fun clones(layout: ConstraintLayout) {
        // Call this first, then the changes, so they start from the layout's present state.
        constraintSet.clone(layout)
    }

    /** Puts the top of [viewId] at the bottom of [anchorId]. */
    fun topToBottomOf(viewId: Int, anchorId: Int) {
        constraintSet.connect(viewId, ConstraintSet.TOP, anchorId, ConstraintSet.BOTTOM)
    }

    /**
     * Nothing reaches the layout until this runs, so it comes last in the block.
     */
    fun appliesTo(layout: ConstraintLayout) {
        constraintSet.applyTo(layout)
    }
}
