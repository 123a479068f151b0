package com.veltalix.demorestaurant.ui.payment

import android.net.Uri
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsIntent

import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity

/**
 * The payment screen that the taxi map's payment row opens: the payment method list of
 * [PaymentDialog] over this activity, which closes together with the list. A refill dialog shown
 * over this screen opens the refill page through [showWebScreen].
 */
class PaymentActivity : MvpLocalizedCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the dialog
        // itself, so showing it again would stack a second list.
        if (savedInstanceState == null) {
            PaymentDialog(object : PaymentDialog.OnPaymentUpdatedListener {
                // Any payment change closes this screen together with the list.
                override fun onPaymentUpdated() = finish()
            }).show(supportFragmentManager, PaymentDialog::class.java.simpleName)
        }
    }

    fun showWebScreen(url: String) {
        // The page opens in a Custom Tab over this activity.
        CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url))
    }
}
