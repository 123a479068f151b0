/*
 * Screen where a signed-in user opens a promo code dialog for coupons. Tapping the enter-coupon
 * view checks the presenter's profile. Authorized users get a PromoCodeDialog, while others see a
 * toast and are sent to LoginActivity for a result. After a successful login result the activity
 * replays the tap, and it passes every result on to its fragments.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.dialog.promocode.PromoCodeDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get
import timber.log.Timber

class CouponActivity : MvpLocalizedCompatActivity(), CouponView {
    private var dialogPromo: PromoCodeDialog? = null

    /**
     * Moxy creates the presenter lazily, and Koin supplies the CouponPresenter instance.
     */
    val presenter by moxyPresenter { get<CouponPresenter>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)
        this.initToolbar()

        findViewById<FrameLayout>(R.id.tv_enter_coupon).setOnClickListener {
            if (presenter.profile().authorized) {
                // A new dialog is built only when isNotShowing allows it, so repeated taps don't
                // stack dialogs.
                if (dialogPromo.isNotShowing()) {
                    dialogPromo = PromoCodeDialog("PROMO_TYPE_COUPON", object : PromoCodeDialog.OnPromoCodeUpdatedListener {
                        override fun onPromoCodeUpdated(promoCode: String) {
                            // The entered code is only logged here.
                            Timber.d("onPromoCodeUpdated: ${promoCode.trim()}")
                        }
                    }).also { it.show(supportFragmentManager) }
                }
            } else {
                Toast.makeText(this, getString(R.string.auth_required), Toast.LENGTH_LONG).show()
                // Request code 2320: login started from the coupons screen
                startActivityForResult(Intent(this, LoginActivity::class.java)
                        .putExtra("arg_allow_back_action", true), AppConstants.REQUEST_CODE_ACTIVITY_LOGIN)
            }
        }
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.menu_coupons)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Replays the tap after login, so the same authorization check runs again and can now
            // open the dialog.
            if (requestCode == AppConstants.REQUEST_CODE_ACTIVITY_LOGIN) findViewById<FrameLayout>(R.id.tv_enter_coupon).performClick()
        }
        // Every result, whatever its request code, goes to each attached fragment.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * The toolbar's up arrow acts as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
