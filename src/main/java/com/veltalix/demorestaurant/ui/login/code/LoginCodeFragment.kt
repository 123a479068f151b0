/*
 * Drives the screen where the user types the six-digit SMS code sent to the phone held by
 * LoginActivity. When the view is created it starts a resend countdown and hooks up the pin view.
 * The single continue button then switches between resending and submitting, depending on whether
 * six digits are entered and whether the countdown has run out. Submitting and resending go
 * through LoginCodePresenter, which answers through showScreenState, showProfile and onAccept.
 * After acceptance the fragment hands off to LoginActivity, or for profile filling opens
 * ProfileFillingActivity or a profile edit dialog.
 */
package com.veltalix.demorestaurant.ui.login.code

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.dialog.profile_edit.ProfileEditDialog
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.other.filling_profile.ProfileFillingActivity
import com.veltalix.demorestaurant.util.DateUtils
import com.veltalix.demorestaurant.util.NetworkState
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import kotlinx.android.synthetic.main.fragment_login_code.view.*

import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

import timber.log.Timber

class LoginCodeFragment :
    MvpAppCompatFragment(R.layout.fragment_login_code),
    LoginCodeView {

    private val preferencesHelper: PreferencesHelper by inject()

    /**
     * Countdown length in seconds; 60 is kept only when arguments are null, since otherwise
     * onViewCreated overwrites it.
     */
    private var timerTime = 60
    private var timer: CountDownTimer? = null
    private var dialogProfileEdit: ProfileEditDialog? = null

    private var profile: Profile? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.onProfileUpdated()
        // Low-density screens: drop the title margins to save space
        if (resources.displayMetrics.densityDpi < 330) {
            requireView().tv_title.updateLayoutParams<ConstraintLayout.LayoutParams>({
                setMargins(0, 0, 0, 0)
            })
        }
        requireView().code_view.requestFocus()
        // Runs as digits change: a full code of 6 turns the button into a submit action; otherwise
        // the button resends and is enabled only once the finished countdown has cleared
        // tv_repeat.
        requireView().code_view.setPinViewEventListener { pinview, fromUser, inputValue ->
            if (inputValue == 6) {
                requireView().btn_continue.isEnabled = true
                requireView().btn_continue.setText(getString(com.veltalix.demorestaurant.R.string.dialog_answer_confirm))
                requireView().btn_continue.setOnClickListener { sendCodeToServer() }
            } else {
                requireView().btn_continue.setOnClickListener { reSendCode() }
                // onFinish empties tv_repeat, so empty text means the wait is over and a resend is
                // allowed.
                if (requireView().tv_repeat.text == "") {
                    requireView().btn_continue.setText(getString(com.veltalix.demorestaurant.R.string.button_send_code_again))
                    requireView().btn_continue.isEnabled = true
                } else {
                    requireView().btn_continue.isEnabled = false
                    requireView().btn_continue.setText(getString(com.veltalix.demorestaurant.R.string.dialog_answer_confirm))
                }
            }
        }
        requireView().tv_title.text =
            requireActivity().getString(com.veltalix.demorestaurant.R.string.enter_code_from_sms, "+" + (activity as LoginActivity).phone)

        // A missing or zero TIME_OUT argument falls back to the RESENDING_SMS_VIA preference,
        // parsed with toInt, which throws on non-numeric text; e.g. argument 0 and preference "45"
        // give a 45-second countdown.
        arguments?.let {
            timerTime = it.getInt(TIMEOUT_KEY, 0)
            if (timerTime == 0) {
                timerTime = preferencesHelper.getText("RESENDING_SMS_VIA").toInt()
            }
        }
        createTimer(timerTime)
        // The button starts disabled and bound to resend until six digits are entered or the
        // countdown ends.
        requireView().btn_continue.isEnabled = false
        requireView().btn_continue.setOnClickListener { reSendCode() }
    }

    private fun createTimer(timeOut: Int) {
        // Seconds become milliseconds with one-second ticks, e.g. 60 gives 60000 ms and about 60
        // updates of the remaining time.
        timer = object : CountDownTimer((timeOut * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().tv_repeat.text = DateUtils.getSimpleTimeFromMilliseconds(millisUntilFinished)
                requireView().tv_timeout.show()
                requireView().fl_repeat.show()
            }

            // When time runs out the button is always enabled; its label reads send-again only if
            // the code is incomplete, while its click action stays whatever the pin listener last
            // set.
            override fun onFinish() {
                requireView().tv_timeout.hide()
                requireView().fl_repeat.hide()
                requireView().tv_repeat.text = ""
                requireView().btn_continue.isEnabled = true
                if (requireView().code_view.value.length != 6) {
                    requireView().btn_continue.setText(getString(com.veltalix.demorestaurant.R.string.button_send_code_again))
                }
            }
        }
        timer?.start()
    }

    private fun sendCodeToServer() {
        if (NetworkState.isConnectedToInternet(activity)) {
            // Nothing is sent unless exactly six characters are present, and the value is trimmed
            // before it reaches the presenter.
            if (requireView().code_view.value.length == 6) {
                requireView().code_view.apply {
                    // The pin view itself stops taking focus while the code is checked; its fields
                    // still take a tap, so a wrong code can be corrected.
                    isFocusable = false
                    isFocusableInTouchMode = false
                }
                requireView().btn_continue.isEnabled = true
                presenter.sendPassword(requireView().code_view.value.trim())
            }
        } else {
            Toast.makeText(requireActivity(), requireContext().getString(com.veltalix.demorestaurant.R.string.error_bad_connection), Toast.LENGTH_LONG).show()
        }
    }

    private fun reSendCode() {
        if (NetworkState.isConnectedToInternet(context)) {
            // Requests a new SMS for the same phone, then resets the screen: the button is
            // disabled, the digits are cleared and the countdown restarts from the preference.
            presenter.sendPhone((activity as LoginActivity).phone)
            requireView().btn_continue.isEnabled = false
            try {
                // Clear the entered digits by sending one delete key event per pin cell
                repeat(requireView().code_view.pinLength) {
                    requireView().code_view.onKey(requireView().code_view.getChildAt(requireView().code_view.childCount), KeyEvent.KEYCODE_DEL, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            timerTime = preferencesHelper.getText("RESENDING_SMS_VIA").toInt()
            createTimer(timerTime)
            requireView().btn_continue.setText(getString(com.veltalix.demorestaurant.R.string.dialog_answer_confirm))
        } else {
            Toast.makeText(context, com.veltalix.demorestaurant.R.string.error_bad_connection, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Puts a code into the pin view and clicks continue, which runs whichever listener the button
     * currently holds, submit or resend.
     */
    fun fillCode(code: String) {
        requireView().code_view.value = code
        requireView().btn_continue.performClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending ticks, since onTick and onFinish call requireView, which throws once the
        // view is gone.
        timer?.cancel()
    }

    override fun showScreenState(screenState: ScreenState) {
        // Loading shows the progress bar and makes the button invisible, keeping its layout space;
        // every other state hides the progress bar.
        requireView().progress_bar.visibility = if (screenState is ScreenState.Loading) View.VISIBLE else View.GONE

        when (screenState) {
            is ScreenState.Loading -> requireView().btn_continue.visibility = View.INVISIBLE
            is ScreenState.Warning -> {
                // The button stays enabled only for the wrong-code message, so the user can retry;
                // any other warning disables it.
                requireView().btn_continue.isEnabled = screenState.errorMessage == getString(com.veltalix.demorestaurant.R.string.error_wrong_sms_password)
                requireView().code_view.clearFocus()
                UiUtils.showSnackBar(screenState.errorMessage, requireActivity())

                requireView().btn_continue.show()
                requireView().code_view.shouldClearFocus = false
            }
            else -> {
                requireView().btn_continue.show()
                requireView().btn_continue.isEnabled = false
            }
        }
    }

    override fun showProfile(profile: Profile) {
        this.profile = profile
    }

    override fun onAccept(action: Int) {
        when {
            // Every action except profile filling is passed to LoginActivity, with 0 as the second
            // argument.
            action != ACTION_FILING_PROFILE -> {
                (activity as LoginActivity).onAccept(action, 0)
            }
            action == ACTION_FILING_PROFILE -> {
                // With isTasi set, profile filling moves to ProfileFillingActivity and finishes
                // the login activity; otherwise a dialog opens over this screen.
                if (AppParams.isTasi) {
                    startActivity(Intent(activity, ProfileFillingActivity::class.java))
                    activity?.finish()
                } else {
                    openEditProfile()
                }
            }
            else -> Timber.d("ACTION_BIND_PAYMENT")
        }
    }

    private fun openEditProfile() {
        dialogProfileEdit =
            ProfileEditDialog(object : ProfileEditDialog.OnProfileSavedListener {
                override fun onProfileSaved(profile: Profile) {
                    presenter.onProfileUpdated()
                    presenter.onPrepareFinish()
                }
            }).apply {
                // Not cancelable, so back presses and outside taps do not dismiss it; on save the
                // presenter is told the profile changed and then onPrepareFinish is called.
                isCancelable = false
            }
        dialogProfileEdit?.show(requireActivity().supportFragmentManager)
    }

    companion object {
        /**
         * Action codes compared in onAccept; TIMEOUT_KEY names the argument that holds the
         * countdown seconds.
         */
        const val ACTION_FILING_PROFILE = 568
        const val ACTION_BIND_PAYMENT = 124
        private const val TIMEOUT_KEY = "TIME_OUT"
    }

    /**
     * Moxy ties the presenter to this fragment's delegate; the instance is obtained from Koin's
     * root scope.
     */
    val presenter: LoginCodePresenter by moxyPresenter {
        getKoin().scopeRegistry.rootScope.get()
    }
}
