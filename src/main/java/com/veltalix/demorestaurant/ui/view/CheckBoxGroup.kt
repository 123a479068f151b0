package com.veltalix.demorestaurant.ui.view

import android.widget.CheckBox
import android.widget.CompoundButton

/**
 * Check boxes that each stand for a value. Every time a box is checked or unchecked,
 * [onSelectionChanged] gets the values of all checked boxes.
 */
class CheckBoxGroup<T>(
    private val checkBoxes: Map<CheckBox, T>,
    private val onSelectionChanged: (List<T>) -> Unit
) {

    private val listener = CompoundButton.OnCheckedChangeListener { _, _ -> onSelectionChanged(checkedValues()) }

    val checkedCount: Int
        get() = checkBoxes.keys.count { it.isChecked }

    init {
        checkBoxes.keys.forEach { it.setOnCheckedChangeListener(listener) }
    }

    /** Checks the boxes of [values] only, then reports the selection once. */
    fun setValues(values: List<T>) {
        // Listeners are off while each box is set, so onSelectionChanged runs once for the whole
        // change, not once per box.
        checkBoxes.forEach { (box, value) ->
            box.setOnCheckedChangeListener(null)
            // Values not in the map check nothing. Matching uses equals.
            box.isChecked = value in values
            box.setOnCheckedChangeListener(listener)
        }
        onSelectionChanged(checkedValues())
    }

    private fun checkedValues(): List<T> = checkBoxes.filterKeys { it.isChecked }.values.toList()
}
