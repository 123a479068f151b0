/*
 * Handles the delete confirmation for one cart product. Accepting deletes it through the
 * presenter, and either answer then dismisses the activity's confirmation dialog if one is set.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.ui.dialog.confirmation.ConfirmationDialog

internal class ConfirmDeleteListener(private val activity: MainProviderActivity, private val product: Product) : ConfirmationDialog.ConfirmActionListener {

    override fun onAccept() {
        activity.presenter.deleteCartItem(product)

        if (activity.confirmationDialog != null) {
            activity.confirmationDialog?.dismiss()
        }
    }

    override fun onReject() {
        if (activity.confirmationDialog != null) {
            activity.confirmationDialog?.dismiss()
        }
    }
}
