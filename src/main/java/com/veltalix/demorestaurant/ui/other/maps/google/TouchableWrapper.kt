package com.veltalix.demorestaurant.ui.other.maps.google

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Wraps the Google map view to hear the user's touches: reports MotionEvent.ACTION_DOWN (0),
 * ACTION_MOVE (2) and ACTION_UP (1), and lets every touch through to the map.
 */
class TouchableWrapper(context: Context, private val callback: MotionCallback) : FrameLayout(context) {

    interface MotionCallback {
        fun onAction(action: Int)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // actionMasked strips the pointer index. Extra fingers (ACTION_POINTER_DOWN/UP) and
        // ACTION_CANCEL are not reported.
        when (val action = ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> callback.onAction(action)
        }
        // The touch always reaches the map, so its own gestures keep working. The callback only
        // listens.
        return super.dispatchTouchEvent(ev)
    }
}
