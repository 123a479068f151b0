package com.veltalix.demorestaurant.ui.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.veltalix.demorestaurant.ui.base.LocalizationActivity
import com.veltalix.demorestaurant.util.show

/**
 * Payment screen opened from the taxi map's payment row: it shows the payment methods sheet and
 * closes when the sheet reports back. showWebScreen opens a payment page (the balance refill link)
 * in the browser.
 */
class PaymentActivity : LocalizationActivity(), PaymentDialog.OnPaymentUpdatedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            PaymentDialog(this).show(supportFragmentManager)
        }
    }

    override fun onPaymentUpdated() {
        finish()
    }

    fun showWebScreen(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
