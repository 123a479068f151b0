package com.veltalix.demorestaurant.ui.main.taxi.fragments

import android.view.View
import android.view.ViewTreeObserver

/**
 * Sets the bottom sheet's peek height after each layout of the bottom container, since the tariff
 * lists change its height as they load.
 */
internal class ConfigBottomContainerListener(private val bottomWrapper: View, private val mainFragment: MainFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout can still fire after the fragment's view is gone or the container is detached.
        // The peek height is then left alone.
        if (mainFragment.view != null && bottomWrapper.isAttachedToWindow) mainFragment.configPeekHeight()
    }
}
