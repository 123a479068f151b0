/*
 * An EditText that reports the selection end to registered listeners each time the selection
 * moves, for callers that need to track the cursor position.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.ArrayList

class TouchableEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
    // Nullable: onSelectionChanged can be called from the super constructor before this is set
    private var selectionChangedListeners: ArrayList<ISelectionChangedListener>? = ArrayList()

    fun addOnSelectionChangedListener(listener: ISelectionChangedListener) {
        selectionChangedListeners?.add(listener)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Only selEnd is passed on, so a ranged selection reports just its end.
        selectionChangedListeners?.forEach {
            it.selectionChanged(selEnd)
        }
    }

    interface ISelectionChangedListener {
        fun selectionChanged(selection: Int)
    }
}
