/*
 * Runs the phone-entry step of login. It takes a Profile from the presenter, works out a phone
 * mask and a country for the picker, and reformats the field through InputMask while the user
 * types. The continue button is enabled only when the typed digits match the mask's digit count.
 * The profile, phoneMask, inputMask and mFormatting fields are shared by all the steps, so
 * showProfile must run before init, and setProfileValues must run before setEditPhoneValues. A
 * country change arrives as a ChangeCountyEvent, opens CountryActivity, and a successful result
 * asks the presenter to refresh the profile.
 */
package com.veltalix.demorestaurant.ui.login.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.event.ChangeCountyEvent
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.state.ScreenState.Loading
import com.veltalix.demorestaurant.data.state.ScreenState.Warning
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.other.country.CountryActivity
import com.veltalix.demorestaurant.util.InputMask
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.show
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_login_phone.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.get
import timber.log.Timber

class LoginPhoneFragment : MvpAppCompatFragment(R.layout.fragment_login_phone), LoginPhoneView {

    /**
     * Moxy keeps this presenter across configuration changes, and Koin's get builds it on first
     * use.
     */
    val presenter by moxyPresenter() { get<LoginPhonePresenter>() }

    /**
     * Re-entrancy guard for the text watcher. Calling setText inside afterTextChanged fires the
     * watcher again, and this flag makes that nested call skip formatting and reset itself.
     */
    private var mFormatting = false
    private lateinit var phoneFromDb: String
    private lateinit var profile: Profile
    private lateinit var inputMask: InputMask
    private var isRussianLocale: Boolean = true

    /**
     * Underscores are digit slots and the other digits are the fixed dialing code. For example,
     * "+7 (___) ___-__-__" holds 1 fixed digit and 10 slots.
     */
    private lateinit var phoneMask: String
    private val phoneUtil = PhoneNumberUtil.getInstance()

    /**
     * The launcher is handed to msvStory. On RESULT_OK it copies the "MiListOfStory" parcelable
     * list into a local list, and any exception is printed rather than thrown.
     */
    var activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result: ActivityResult ->
            try {
                if (result.resultCode == Activity.RESULT_OK) {
                    val storyList = arrayListOf<Parcelable>()
                    if (result.data?.hasExtra("MiListOfStory") == true) {
                        result.data?.getParcelableArrayListExtra<Parcelable>("MiListOfStory")
                            ?.let { list -> storyList.addAll(list) }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These casts assume the host is LoginActivity and throw ClassCastException under any
        // other activity.
        msvStory.setActivity(requireActivity() as LoginActivity)
        msvStory.setLauncher(activityResultLauncher)

        tv_policy.movementMethod = LinkMovementMethod.getInstance()
        // When the fragment has no activity, the plain color resource is used in place of the
        // themed attribute.
        UiUtils.stripUnderlines(
            tv_policy, activity?.getColorFromAttr(R.attr.content_stroke3)
                ?: R.color.textColorBlack
        )

        // Chooses which language the country name is stored in when setProfileValues falls back to
        // Russia.
        isRussianLocale = (requireActivity() as LoginActivity).getCurrentLanguage().language.equals("ru", ignoreCase = true)
        // The sent number is the one checkIsPhoneValid last stored on the activity. The field
        // stays unfocusable until showScreenState restores focus.
        btn_continue.setOnClickListener {
            presenter.updateProfilePhoneMask(phoneMask)
            presenter.sendPhone((activity as LoginActivity).phone)
            et_phone.isFocusable = false
            et_phone.isFocusableInTouchMode = false
            et_phone.clearFocus()
        }
    }

    /**
     * A saved mask wins. Otherwise the shortest mask for the stored phone among the RU countries
     * is used, or the default string if no RU country exists.
     */
    private fun setProfileValues() {
        phoneFromDb = profile.phone
        val phoneMaskFromProfile = profile.phoneMask
        if (phoneMaskFromProfile.isNotEmpty()) {
            phoneMask = phoneMaskFromProfile
            btn_continue.isEnabled = true
        } else {
            val country = presenter.getCountry("RU")
            if (country != null) {
                profile.country = country.getName(isRussianLocale)
                profile.countryCode = "RU"
                phoneMask = InputMask.getShortestMask(
                    profile.phone, presenter.getCountryList("RU")
                )
            } else {
                phoneMask = getString(R.string.default_phone_mask)
            }
        }

        // Pick the country from the mask's dialing code or the profile's country code
        when {
            // Only the mask's fixed digits survive the regex, so "+1 (___) ___-____" yields 1. The
            // mask must contain at least one digit, because toInt on an empty string throws.
            phoneMask.trim().replace("\\D+".toRegex(), "").toInt() == 1 -> {
                country_picker.setCountryForNameCode("us")
            }

            // Multi-digit codes such as 9715, 1264 and 1767 are matched before the generic lookup
            // at the end, so they pick a specific country and not just whatever the bare phone
            // code maps to.
            phoneMask.trim().replace("\\D+".toRegex(), "").toInt() == 9715 -> {
                country_picker.setCountryForNameCode("ae")
            }

            phoneMask.trim().replace("\\D+".toRegex(), "").toInt() == 1264 -> {
                country_picker.setCountryForNameCode("ai")
            }

            phoneMask.trim().replace("\\D+".toRegex(), "").toInt() == 1767 -> {
                country_picker.setCountryForNameCode("dm")
            }

            // KZ, AB and FI are checked by stored country code ahead of the 7 branch and the
            // phone-code lookup, so for these countries the profile's choice beats the dialing
            // code.
            profile.countryCode == "KZ" -> country_picker.setCountryForNameCode("kz")

            profile.countryCode == "AB" -> country_picker.setCountryForNameCode("ab")

            profile.countryCode == "FI" -> country_picker.setCountryForNameCode("fi")

            phoneMask.trim().replace("\\D+".toRegex(), "").toInt() == 7 -> {
                country_picker.setCountryForNameCode("ru")
            }

            else -> {
                // Falls back to the picker's own mapping from the numeric dialing code.
                country_picker.setCountryForPhoneCode(
                    phoneMask.trim().replace("\\D+".toRegex(), "").toInt()
                )
            }
        }

        // Persists any country, countryCode or mask data set above.
        presenter.updateProfile(profile)
    }

    private fun setEditPhoneValues(clearPhone: Boolean) {
        // The stored phone is reused only if it is at least as long as the mask's fixed digits.
        // For example, with "+7 (___)..." any phone of one or more digits is kept.
        // clearPhone=true, used after a country change, always starts empty.
        val phoneNumber = if (!clearPhone && (phoneFromDb.length >= phoneMask.replace("\\D+".toRegex(), "").length)) {
            phoneFromDb
        } else {
            ""
        }
        inputMask = InputMask(phoneMask, phoneNumber)
        // Cleared so that the next real edit gets formatted.
        mFormatting = false
        val newText = inputMask.newText
        et_phone.setText(newText)
        et_phone.requestFocus()
        // Places the cursor at the position InputMask reports for the new text.
        et_phone.setSelection(inputMask.getSelection(newText))
        btn_continue.isEnabled = checkIsPhoneValid()
    }

    private fun setEditPhoneListeners() {
        // A tap snaps the cursor to the input position InputMask gives for the current text,
        // unless that position equals the mask length.
        et_phone.setOnClickListener {
            val selection = inputMask.getSelection(et_phone.text.toString().trim())
            if (selection != phoneMask.length) {
                et_phone.setSelection(selection)
                mFormatting = false
            }
        }

        // init runs on every onStart, so the watcher is removed first to avoid stacking
        // duplicates.
        et_phone.removeTextChangedListener(textListener)
        et_phone.addTextChangedListener(textListener)
        UiUtils.showKeyboard(requireContext(), et_phone)
    }

    /**
     * Per edit, beforeTextChanged saves the old text, onTextChanged picks the shortest mask for
     * the current digits and country and rebuilds InputMask, and afterTextChanged writes the
     * formatted text back.
     */
    private val textListener = object : PhoneNumberFormattingTextWatcher() {
        var phoneStr: String? = null

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            phoneStr = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val phone = s.toString().trim().replace("\\D+".toRegex(), "")
            val shortestMask = inputMask.getShortestMask(phone, profile.countryCode)
            inputMask = InputMask(shortestMask, phone)
            phoneMask = shortestMask
        }

        override fun afterTextChanged(editable: Editable) {
            if (!mFormatting) {
                mFormatting = true
                // phoneStr is always set here, because beforeTextChanged runs before
                // afterTextChanged on every change.
                val newText = inputMask.afterTextChangedSetText(phoneStr!!, editable)
                et_phone.setText(newText)
                et_phone.setSelection(inputMask.afterTextChangedSetSelection(newText))
            } else mFormatting = false

            btn_continue.isEnabled = checkIsPhoneValid()

            checkIsPhoneValid()
        }
    }

    /**
     * Counts the mask's digits plus its underscore slots and compares that with the typed digit
     * count. For example, "+7 (___) ___-__-__" gives 11, so 11 typed digits is valid. A valid
     * number is also stored on LoginActivity as the number to send.
     */
    private fun checkIsPhoneValid(): Boolean {
        val phoneMaskCount = phoneMask.replace("_".toRegex(), "0").replace("\\D".toRegex(), "").length
        val phone = et_phone.text.toString().trim().replace("\\D+".toRegex(), "")
        val isValid = phoneMaskCount == phone.length
        if (isValid) {
            // The empty region is accepted only because the leading "+" lets the parser read the
            // country code. The resolved region is logged and nothing more.
            val numberProto = phoneUtil.parse("+$phone", "")
            val regionCodeForNumber = phoneUtil.getRegionCodeForNumber(numberProto)
            if (regionCodeForNumber != null) {
                Timber.i("Selected region: $regionCodeForNumber")
            }
            (activity as LoginActivity).phone = phone
        }

        return isValid
    }

    /**
     * Presets a known number: it sets the picker country, rebuilds mask and field, sends the
     * number immediately and locks the field as the continue button does.
     */
    fun setPhoneNumber(phone: String) {
        try {
            profile.phone = phone

            val phoneNumber: PhoneNumber = phoneUtil.parse("+$phone", "")
            if (profile.country.isNotEmpty()) {
                country_picker.setCountryForNameCode(
                    profile.countryCode
                )
            } else {
                presenter.getCountry(phoneUtil.getRegionCodeForNumber(phoneNumber))?.let {
                    // Uses the country's English name, lowercased, as the picker's name code.
                    country_picker.setCountryForNameCode(it.nameEn!!.lowercase(Locale.getDefault()))
                }
            }

            setProfileValues()
            setEditPhoneValues(false)
            presenter.sendPhone(phone)
            et_phone.isFocusable = false
            et_phone.isFocusableInTouchMode = false
            et_phone.clearFocus()
        } catch (e: NumberParseException) {
            // If parsing fails, the error is reported to Crashlytics and the field is still
            // refreshed from the current state, but nothing is sent.
            FirebaseCrashlytics.getInstance().log("setPhoneNumber phone: $phone error")
            FirebaseCrashlytics.getInstance().recordException(e)
            setEditPhoneValues(false)
            e.printStackTrace()
        }
    }

    /**
     * Every state makes the field focusable again, undoing the lock set when a number was sent.
     */
    override fun showScreenState(screenState: ScreenState) {
        et_phone.isFocusable = true
        et_phone.isFocusableInTouchMode = true
        progress_bar.isVisible = screenState is Loading
        btn_continue.isEnabled = screenState !is Loading
        when (screenState) {
            is Loading -> {
                // While loading, the button is hidden and disabled and the progress bar is shown.
                btn_continue.visibility = View.INVISIBLE
            }
            is Warning -> {
                UiUtils.showSnackBar(screenState.errorMessage, requireActivity())
                btn_continue.show()
            }
            else -> {
                btn_continue.show()
            }
        }
    }

    /**
     * Mask first, then field text, then listeners, because each step reads state set by the one
     * before.
     */
    override fun init() {
        setProfileValues()
        setEditPhoneValues(false)
        setEditPhoneListeners()
    }

    override fun showProfile(profile: Profile) {
        // Must be set before init or updatePhoneValues run, since both read the lateinit profile.
        this.profile = profile
    }

    /**
     * Receives events only between onStart and onStop, while registered on the default EventBus.
     */
    @Subscribe
    fun onMessage(event: ChangeCountyEvent) {
        UiUtils.hideKeyboard(requireActivity(), null)
        // Uses the request-code API, so the result comes back through onActivityResult and not
        // through activityResultLauncher.
        startActivityForResult(
            Intent(activity, CountryActivity::class.java)
                .putExtra(
                    "is_russian",
                    (requireActivity() as LoginActivity).getCurrentLanguage().language.equals("ru", ignoreCase = true)
                ),
            AppConstants.REQUEST_CODE_COUNTRY_SELECTION,
        )
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppConstants.REQUEST_CODE_COUNTRY_SELECTION && resultCode == Activity.RESULT_OK) {
            // Only a successful selection with this request code triggers a refresh. Cancelling
            // leaves the profile as it is.
            presenter.refreshProfile(true)
        }
    }

    override fun updatePhoneValues() {
        setProfileValues()
        // Rebuilds the mask and country from the profile and starts the number empty.
        setEditPhoneValues(true)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        init()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delegated unchanged to the host activity.
     */
    override fun onAccept(action: Int, timeout: Int) {
        (activity as LoginActivity).onAccept(action, timeout)
    }
}
