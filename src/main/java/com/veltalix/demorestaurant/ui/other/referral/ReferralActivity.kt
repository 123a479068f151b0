/*
 * Shows a referral promo code, lets the user copy it to the clipboard, and shares invitation text
 * plus the presenter's download links through the system share chooser. The Moxy presenter drives
 * the screen through initReferral, initVars, showPromo and showScreenState. initReferral stores
 * the referral that the invite button reads later, so the shared text depends on whether a
 * referral has arrived by the time of the click. When the referral is inactive or has no code, the
 * screen asks the presenter to activate it. An error while the promo field is still empty closes
 * the screen.
 */
package com.veltalix.demorestaurant.ui.other.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.util.MediaTools
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.show
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class ReferralActivity : MvpLocalizedCompatActivity(), ReferralView {

    /**
     * Koin builds the instance, and Moxy's delegate owns its lifecycle.
     */
    val presenter: ReferralPresenter by moxyPresenter {
        getKoin().get<ReferralPresenter>()
    }

    private var clipboard: ClipboardManager? = null
    /**
     * Set by both initReferral and initVars. Null selects the generic invite text and hides the
     * promo field and copy button.
     */
    var referral: Referral? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referrals)
        initToolbar()
        clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        findViewById<CardView>(R.id.btn_invite)
                .setOnClickListener {
                    val i = Intent()
                    i.action = Intent.ACTION_SEND
                    var shareText = ""
                    // With a referral, the subject is added only when the title is non-empty. The
                    // body is the referral text, a blank line, then the download links.
                    if (referral != null) {

                        if (referral?.title?.isNotEmpty()!!) {
                            i.putExtra(Intent.EXTRA_SUBJECT, referral?.title)
                        }

                        shareText=referral?.text + "\n\n" + presenter.downloadLinks

                    } else {
                        // Without a referral, the text is the download_app string, a space, the
                        // app name, a colon, a blank line, then the links.
                        shareText += this@ReferralActivity
                                .getString(R.string.download_app) + " " + MediaTools.getAppName(this@ReferralActivity) + ":\n\n" + presenter.downloadLinks
                    }

                    i.putExtra(Intent.EXTRA_TEXT, shareText)
                    i.type = "text/plain"
                    this@ReferralActivity
                            .startActivity(Intent.createChooser(i, this@ReferralActivity.resources.getString(R.string.share_with_friends)))
                }
        (findViewById<TextView>(R.id.tv_copy)).setOnClickListener {
            // Copies the field's current text rather than referral.code, so a code set through
            // showPromo is copied too.
            val clip = ClipData.newPlainText(
                    "referral",
                    findViewById<TextInputEditText>(R.id.ed_promo).text.toString())
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(this@ReferralActivity
                    , getString(R.string.referral_code_copied), Toast.LENGTH_LONG)
                    .show()
        }
    }

    override fun showPromo(promo: String) {
        findViewById<TextInputEditText>(R.id.ed_promo).setText(promo)
    }

    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.menu_invite)
    }

    /**
     * The toolbar up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun initReferral(referral: Referral?) {
        this.referral = referral
        // The promo field and copy button are shown only when a referral exists.
        findViewById<TextInputLayout>(R.id.l_promo).visibility =
                if (referral != null) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_copy).visibility =
                if (referral != null) View.VISIBLE else View.GONE
        if (referral != null) {
            findViewById<LinearLayout>(R.id.bottom_container).show()
            // An empty content string leaves tv_text with its layout text.
            if (referral.content.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_text)
                        .text = referral.content
            }
            // The code is shown only for an active referral with a non-empty code. Otherwise the
            // field is left unchanged and the presenter is asked to activate the referral by its
            // id.
            if (referral.isActive && referral.code.isNotEmpty()) {
                findViewById<TextInputEditText>(R.id.ed_promo).setText(referral.code)
            } else {

                presenter.activateReferralSystemRequest(referral.referralId)
            }
        } else {
            findViewById<TextView>(R.id.tv_text)
                    .text = getString(R.string.send_link_to_friends)
        }
    }

    /**
     * Only stores the referral, without touching any views, and the profile is ignored. Unlike
     * initReferral, this leaves the promo field and text untouched.
     */
    override fun initVars(profile: Profile, referral: Referral?) {
        this@ReferralActivity.referral = referral
    }

    override fun showScreenState(screenState: ScreenState) {

        // Every state except Loading hides the fullscreen dialog. Loading first hides the
        // keyboard, then shows the dialog in its loading state.
        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(this, null)
                UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "LOADING", null, null)
            }
            is ScreenState.Warning -> {
                UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "HIDDEN", null, null)
            }
            is ScreenState.Error -> {
                UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "HIDDEN", null, null)
                // The error message is shown as a long toast before the screen decides whether to
                // close.
                Toast.makeText(this, screenState.errorMessage, Toast.LENGTH_LONG).show()
                // Nothing to show without a promo code, so leave the screen
                if (findViewById<TextInputEditText>(R.id.ed_promo).text.toString().trim().isEmpty()) {
                  finish()
                }
            }
            else -> {
                UiUtils.changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "HIDDEN", null, null)

            }
        }
    }
}
