package com.veltalix.demorestaurant.ui.tracking.shop

import android.view.View
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.dialog.review.ReviewDialog
import com.veltalix.demorestaurant.util.ui.UiUtils

/**
 * After a successful review of the shop order the rating block goes away and the user is told it
 * is done; on failure the block stays so the user can rate again.
 */
class TrackingShopOrderRatedListener(private val fragment: TrackingShopFragment) : ReviewDialog.OnOrderRatedListener {
    override fun onOrderRated(success: Boolean) {
        // A failed rating does nothing here, so the block stays for another try.
        if (success) {
            UiUtils.showSnackBar(fragment.getString(R.string.button_done), fragment.requireActivity())
            // requireView throws if the fragment's view is gone by the time the result arrives.
            fragment.requireView().findViewById<View>(R.id.l_rating).visibility = View.GONE
        }
    }
}
