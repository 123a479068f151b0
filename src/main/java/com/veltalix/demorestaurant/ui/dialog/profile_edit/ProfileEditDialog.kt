/*
 * Runs a bottom-sheet form for editing a profile's name, surname and email, and sends the result
 * through a presenter. setupDialog inflates the form and reads two preference lists: one marks
 * which fields are required, the other controls whether email is shown. Those lists decide which
 * inputs get live validation and how keyboard actions move between fields. The presenter calls
 * back through the view methods: showProfile fills the form and must run before Save is pressed;
 * showScreenState toggles progress; onUpdateCompleted notifies the listener and closes the sheet.
 * On network errors a retry dialog opens, and it can retry again once a connection becomes
 * available.
 */
package com.veltalix.demorestaurant.ui.dialog.profile_edit

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledMvpDialog
import com.veltalix.demorestaurant.ui.dialog.connectivity_dialog.HasNoConnectionDialog
import com.veltalix.demorestaurant.util.isEmailValid
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show

import kotlinx.android.synthetic.main.dialog_edit_profile.view.*

import moxy.ktx.moxyPresenter

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

/**
 * The no-argument constructor leaves listener null, so a successful save then only dismisses the
 * sheet.
 */
class ProfileEditDialog() : BottomSheetStyledMvpDialog(), ProfileEditView {

    /**
     * Assigned in setupDialog, and every view lookup in this class goes through it, so view
     * callbacks assume setupDialog has already run.
     */
    private lateinit var root: View

    /**
     * Moxy keeps the presenter it obtains from Koin, and the presenter drives the ProfileEditView
     * callbacks below.
     */
    val presenter: ProfileEditPresenter by moxyPresenter {
        getKoin().get()
    }

    val preferencesHelper: PreferencesHelper by inject()

    /**
     * Set only by showProfile; the Save click writes the edited values into this same object
     * before sending it, so pressing Save earlier fails on the uninitialised property.
     */
    private lateinit var profile: Profile

    private var listener: OnProfileSavedListener? = null

    interface OnProfileSavedListener {
        fun onProfileSaved(profile: Profile)
    }

    /**
     * Kept so repeated network errors reuse the check at showNetworkErrorDialog, and so
     * onActivityResult can re-trigger its retry action.
     */
    private var dialogError: HasNoConnectionDialog? = null

    constructor(listener: OnProfileSavedListener) : this() {
        this.listener = listener
    }

    // The stored value is a bracketed, comma-separated list of field names
    private fun getRequiredFieldList(): Array<String> {
        // Field names come back exactly as split, so entries with spaces or an empty entry will
        // not match the literal names checked in setupDialog.
        val fields = preferencesHelper.getText("FILING_PROFILE_FIELDS")

        return try {
            // For example, a stored value of "[name,email]" is cut to "name,email" and split into
            // ["name", "email"]; "[]" gives a single empty entry, which matches no field name.
            val substring = fields.substring(1, fields.length - 1)
            val list = substring.split(",").toTypedArray()

            return list
        } catch (e: StringIndexOutOfBoundsException) {
            // A stored value shorter than two characters gives an invalid substring range, so no
            // field is treated as required.
            emptyArray()
        }
    }

    /**
     * Reads the visible-field list in the same bracketed format; only "email" is ever checked, in
     * setupDialog and showProfile.
     */
    private fun getFieldList(): Array<String> {
        val fields = preferencesHelper.getText("SHOWING_PROFILE_FIELDS")

        return try {
            val substring = fields.substring(1, fields.length - 1)
            val list = substring.split(",").toTypedArray()

            return list
        } catch (e: StringIndexOutOfBoundsException) {
            emptyArray()
        }
    }

    /**
     * Each listener attached here captures the local required flags, so the Save click uses the
     * lists as they were when the dialog was set up.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_edit_profile, null)
        dialog.setContentView(root)

        var isNameRequired = false
        var isSurnameRequired = false
        var isEmailRequired = false

        val requiredFields = getRequiredFieldList()

        if (requiredFields.contains("name")) {
            isNameRequired = true

            // While a required name is being typed, the background turns to the warning drawable
            // whenever the text is empty and back to the normal selector otherwise.
            root.et_name.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s != null) {
                        if (s.isNotEmpty()) {
                            root.et_name.background = ResourcesCompat.getDrawable(requireActivity().resources,
                                R.drawable.selector_edit_text, requireActivity().theme
                            )
                        } else {
                            root.et_name.background = ResourcesCompat.getDrawable(requireActivity().resources,
                                R.drawable.edt_bg_warning, requireActivity().theme
                            )
                        }
                    }
                }
            })
        }

        if (requiredFields.contains("last_name")) {
            isSurnameRequired = true

            // Same live empty check as the name field, applied to the surname.
            root.et_surname.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s != null) {
                        if (s.isNotEmpty()) {
                            root.et_surname.background = ResourcesCompat.getDrawable(requireActivity().resources,
                                R.drawable.selector_edit_text, requireActivity().theme
                            )
                        } else {
                            root.et_surname.background = ResourcesCompat.getDrawable(requireActivity().resources,
                                R.drawable.edt_bg_warning, requireActivity().theme
                            )
                        }
                    }
                }
            })
        }

        // Email gets no live empty check; a required email is only checked when Save is pressed.
        if (requiredFields.contains("email")) {
            isEmailRequired = true
        }

        val fields = getFieldList()

        // Email watchers and the Done handler are attached only when email is in the visible-field
        // list, and showProfile hides its layout otherwise.
        if (fields.contains("email")) {
            root.et_email.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s != null) {
                        // Unlike the name fields, this checks format through isEmailValid, so a
                        // non-empty but malformed address also shows the warning background.
                        if (isEmailValid(s)) {
                            root.et_email.background =
                                context?.getDrawableCompat(R.drawable.selector_edit_text)
                        } else {
                            root.et_email.background = context?.getDrawableCompat(R.drawable.edt_bg_warning)
                        }
                    }
                }
            })

            root.et_email.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        UiUtils.hideKeyboard(requireActivity(), root.et_email)
                        root.et_email.clearFocus()
                        true
                    }
                    else -> false
                }
            }
        } else {
            // With email hidden, surname becomes the last input, so its keyboard action becomes
            // Done, which the surname handler below handles.
            root.et_surname.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        // On Next, the caret is moved to the end of the surname text before focus moves there, so
        // typing continues after any existing text.
        root.et_name.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    (root.et_surname.text as Editable).let {
                        Selection.setSelection(
                            it,
                            root.et_surname.text.toString().length
                        )
                    }
                    root.et_surname.requestFocus()
                    true
                }
                else -> false
            }
        }

        // Handles Next by moving to the end of the email text, and handles Done, which is only set
        // when email is hidden, by closing the keyboard.
        root.et_surname.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    (root.et_email.text as Editable).let {
                        Selection.setSelection(
                            it,
                            root.et_email.text.toString().length
                        )
                    }
                    root.et_email.requestFocus()
                    true
                }
                EditorInfo.IME_ACTION_DONE -> {
                    UiUtils.hideKeyboard(requireActivity(), root.et_surname)
                    root.et_surname.clearFocus()
                    true
                }
                else -> false
            }
        }

        // Trimmed values are used both for the checks and for saving, so input made only of spaces
        // counts as empty and is stored without its surrounding spaces.
        root.btn_save_profile.setOnClickListener {
            val name = root.et_name.text.toString().trim()
            val surname = root.et_surname.text.toString().trim()
            val email = root.et_email.text.toString().trim()


            // If any required field is empty, every such field is marked with an error and nothing
            // is sent; otherwise the profile is updated and submitted.
            if ((isNameRequired && name.isEmpty()) ||
                (isSurnameRequired && surname.isEmpty()) ||
                (isEmailRequired && email.isEmpty())
            ) {
                if (isNameRequired && name.isEmpty())
                    root.et_name.error = getString(R.string.empty)

                if (isSurnameRequired && surname.isEmpty())
                    root.et_surname.error = getString(R.string.empty)

                if (isEmailRequired && email.isEmpty())
                    root.et_email.error = getString(R.string.empty)
            } else {
                // The shared profile object is changed in place before the request, and
                // onUpdateCompleted later passes this same object to the listener.
                profile.name = name
                profile.surname = surname
                profile.email = email

                UiUtils.hideKeyboard(requireActivity(), null)

                presenter.updateProfileRequest(profile)
            }
        }
    }

    /**
     * Back is handled on ACTION_UP only, so one press dismisses once, and only while the dialog is
     * cancelable.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnKeyListener { dialogInterface, i, keyEvent ->
           if (i == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP && isCancelable) {
               dismiss()
               true
           } else false
        }

        // Fully expanding on show keeps the whole form visible; any drag of the sheet hides the
        // keyboard for the focused field.
        dialog.setOnShowListener {
            val d = dialog
            val behavior = d.behavior
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    UiUtils.hideKeyboard(requireActivity(), d.currentFocus)
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {}
            })
        }
        return dialog
    }

    /**
     * Fills the inputs and stores the profile that Save will change; the email input is filled
     * only if email is a visible field.
     */
    override fun showProfile(profile: Profile) {
        this.profile = profile

        val fields = getFieldList()

        if (fields.contains("email")) {
            root.et_email.setText(profile.email)
        } else {
            root.l_email.hide()
        }

        root.et_name.setText(profile.name)
        root.et_surname.setText(profile.surname)
    }

    /**
     * Passes the profile changed by the Save click, then closes the sheet.
     */
    override fun onUpdateCompleted() {
        listener?.onProfileSaved(profile)
        dismiss()
    }

    override fun showNetworkErrorDialog(listener: RequestStatusListener) {
        // Guards against opening a second error dialog while one is already on screen.
        if (dialogError.isNotShowing()) {
            dialogError = HasNoConnectionDialog(
                    getString(R.string.error_connecting_internet),
                    getString(R.string.button_repeat),
                    getString(R.string.button_to_settings),
                    object : HasNoConnectionDialog.DialogActionListener {
                        // Retry closes the error dialog first, then asks the request listener to
                        // repeat.
                        override fun onLeftClick() {
                            dialogError?.dialog?.dismiss()
                            listener.onRepeat()
                        }

                        override fun onRightClick() {
                            listener.toSettings()
                            dialogError?.dialog?.dismiss()

                            // From Android Q a connectivity panel opens for a result handled in
                            // onActivityResult; older versions open data-roaming settings and
                            // reset the screen to Success, with no automatic retry.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                                startActivityForResult(panelIntent, AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS)
                            } else {
                                startActivity(Intent(Settings.ACTION_DATA_ROAMING_SETTINGS))
                                showScreenState(ScreenState.Success())
                            }
                        }
                    }
                )
            // Not cancelable, so the user must pick retry or settings.
            dialogError!!.isCancelable = false
            dialogError?.show(requireActivity().supportFragmentManager)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // After the connectivity panel closes, waits for any network; onAvailable runs the error
        // dialog's retry action and unregisters, while onLost only unregisters.
        if (requestCode == AppConstants.REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS) {
            val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val request: NetworkRequest = NetworkRequest.Builder()
                .build()
            connectivityManager.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (dialogError != null)
                        dialogError!!.listener?.onLeftClick()
                    connectivityManager.unregisterNetworkCallback(this)
                }

                override fun onLost(network: Network) {
                    connectivityManager.unregisterNetworkCallback(this)
                }
            })
        }
    }

    /**
     * Loading shows the progress bar, disables Save and hides btn_save; every other state restores
     * btn_save, and Warning also shows its info as a long toast.
     */
    override fun showScreenState(screenState: ScreenState) {
        root.progress.visibility =
            if (screenState is ScreenState.Loading) View.VISIBLE else View.GONE
        root.btn_save_profile.isEnabled = screenState !is ScreenState.Loading

        when (screenState) {
            is ScreenState.Loading -> {
                UiUtils.hideKeyboard(requireActivity(), null)
                root.btn_save.visibility = View.INVISIBLE
            }
            is ScreenState.Success -> {
                root.btn_save.show()
            }
            is ScreenState.Warning -> {
                Toast.makeText(requireActivity(), screenState.info, Toast.LENGTH_LONG).show()
                root.btn_save.show()
            }
            else -> {
                root.btn_save.show()
            }
        }
    }
}
