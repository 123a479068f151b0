/*
 * When the drawer finishes opening, brings its view to the front of its parent's drawing order so
 * it draws above its siblings. All other drawer events are ignored.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

internal class DrawerBringToFrontListener : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {
        drawerView.bringToFront()
    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }
}
