/*
 * Makes checkable views anywhere inside a LinearLayout, including those inside nested groups, act
 * as one single-choice set. Each child added through addView is searched recursively. Every
 * Checkable found is recorded once, in the order it was found, and given a click listener that
 * checks it, unchecks all the others and reports its index. checkItem runs the same search on a
 * given view and clicks it, while checkedItem reads the index back.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout

class CustomRadioGroup : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    interface OnCheckListener {
        fun onChecked(view: Checkable, index: Int?)
    }

    private var onCheckListener: OnCheckListener? = null
    /**
     * The order of this list defines the indexes reported to the listener and returned by
     * checkedItem.
     */
    private val checkableList = ArrayList<View>()


    fun setOnCheckListener(listener: OnCheckListener?) {
        this.onCheckListener = listener
    }


    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        parseChild(child, false)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        checkableList.clear()
    }

    fun checkedItem(): Int {
        checkableList.forEachIndexed { index, view ->
            if ((view as Checkable).isChecked) return index
        }

        // With nothing checked, or with an empty list, the result is 0, which is the same as when
        // the first item is checked.
        return 0
    }

    /**
     * Registers the child if it is not listed yet, replaces its click listener and checks it.
     */
    fun checkItem(child: View) {
        parseChild(child, true)
    }

    private fun parseChildren(child: ViewGroup, checkForce: Boolean) {
        for (i in 0 until child.childCount) {
            parseChild(child.getChildAt(i), checkForce)
        }
    }

    private fun parseChild(child: View, checkForce: Boolean) {
        if (child is Checkable) {
            // The contains check stops a view passed again through checkItem from being listed
            // twice, but its click listener is still replaced each time.
            if (child !in checkableList) checkableList.add(child)
            child.setOnClickListener {
                var i = 0
                for (obj in checkableList) {
                    val button = obj as Checkable
                    // Compares by identity with the clicked view. i counts the position in
                    // checkableList, so clicking the third registered view reports 2.
                    if (button === it) {
                        button.isChecked = true
                        if (onCheckListener != null) onCheckListener!!.onChecked(button, i)
                    } else {
                        button.isChecked = false
                    }
                    i++
                }
            }

            // performClick runs the listener set above, so a forced check also notifies
            // onCheckListener.
            if (checkForce) child.performClick()
        } else if (child is ViewGroup) {
            // Only ViewGroups are searched further. Any other view that is not checkable is
            // ignored.
            parseChildren(child, checkForce)
        }
    }
}
