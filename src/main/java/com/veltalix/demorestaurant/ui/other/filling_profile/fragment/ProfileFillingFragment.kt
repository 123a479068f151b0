/*
 * Shows a profile form for a person or an organization, prefilled from the given Profile, and
 * checks and saves it when the host asks. fragmentType is fixed at construction and decides which
 * organization inputs onViewCreated shows and which fields checkInputData requires. onViewCreated
 * must run first, because it stores the view in root, and both checking and saving read root.
 * saveInputData passes the edited Profile to the hosting ProfileFillingActivity, together with the
 * organization values when the form is for an organization.
 */
package com.veltalix.demorestaurant.ui.other.filling_profile.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.ui.other.filling_profile.ProfileFillingActivity
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import moxy.MvpAppCompatFragment

/**
 * fragmentType defaults to typePerson. Only typeOrganization turns on the organization fields and
 * their checks, while saveInputData leaves organization data null only for typePerson.
 */
class ProfileFillingFragment(private val fragmentType: String = typePerson, private val profile: Profile) : MvpAppCompatFragment(R.layout.fragment_profile_edit) {

    /**
     * String tags compared with fragmentType by value, both for visibility in onViewCreated and
     * for branching in checkInputData and saveInputData.
     */
    companion object {
        const val typePerson = "PERSON"
        const val typeOrganization = "ORGANIZATION"
    }

    /**
     * Set in onViewCreated and read by checkInputData and saveInputData. Reading it before the
     * view is created throws UninitializedPropertyAccessException.
     */
    lateinit var root: View

    /**
     * Builds a person form for the given profile.
     */
    constructor(profile: Profile) : this(typePerson, profile)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        root = view

        // The tax administration, organization name and legal address inputs are shown only for
        // organizations. For any other type they are set to GONE, so they take no space in the
        // layout.
        view.findViewById<TextInputLayout>(R.id.l_tax_administration).apply {
            visibility = if (fragmentType == typeOrganization) View.VISIBLE else View.GONE
        }
        view.findViewById<TextInputLayout>(R.id.l_organization_name).apply {
            visibility = if (fragmentType == typeOrganization) View.VISIBLE else View.GONE
        }
        view.findViewById<TextInputLayout>(R.id.l_legal_address).apply {
            visibility = if (fragmentType == typeOrganization) View.VISIBLE else View.GONE
        }

        // Organizations reuse the name, surname and document inputs with different hints.
        if (fragmentType == typeOrganization) {
            view.findViewById<TextInputLayout>(R.id.l_name).hint = getString(R.string.hint_name_corp)
            view.findViewById<TextInputLayout>(R.id.l_surname).hint = getString(R.string.hint_surname_corp)
            view.findViewById<TextInputLayout>(R.id.l_document_id).hint = getString(R.string.profile_identifier_number_corp)
        }

        // Prefills every input from the profile, including organization inputs that stay hidden
        // for a person.
        view.findViewById<AppCompatEditText>(R.id.et_name).setText(profile.name)
        view.findViewById<AppCompatEditText>(R.id.et_surname).setText(profile.surname)
        view.findViewById<AppCompatEditText>(R.id.et_email).setText(profile.email)
        view.findViewById<AppCompatEditText>(R.id.et_document_id).setText(profile.passport)
        view.findViewById<AppCompatEditText>(R.id.et_tax_administration).setText(profile.corpInn)
        view.findViewById<AppCompatEditText>(R.id.et_organization_name).setText(profile.corpName)
        view.findViewById<AppCompatEditText>(R.id.et_legal_address).setText(profile.corpAddress)
    }

    /**
     * Adds a watcher that runs on each text change. It shows the normal selector background while
     * the field has text and the warning background once it is empty, so typing "a" and then
     * deleting it ends on the warning background.
     */
    fun setTextListeners(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val drawableRes =
                        if (it.isNotEmpty()) R.drawable.selector_edit_text else R.drawable.edt_bg_warning
                    editText.background = activity?.getDrawableCompat(drawableRes)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // Returns false if any required field is empty; marks such fields when shouldFixData is set
    private fun checkInputData(shouldFixData: Boolean = false): Boolean {
        // Reading the lateinit property once here fails at once if onViewCreated has not run.
        val root = root
        // The checks never return early, so with shouldFixData every empty field is marked in one
        // pass, not only the first one found.
        var correct = true

        if (root.findViewById<AppCompatEditText>(R.id.et_name).text.isNullOrEmpty()) {
            if (shouldFixData) {
                indicateTextIncorrectField(root.findViewById(R.id.et_name))
            }
            correct = false
        }
        if (root.findViewById<AppCompatEditText>(R.id.et_surname).text.isNullOrEmpty()) {
            if (shouldFixData) {
                indicateTextIncorrectField(root.findViewById(R.id.et_surname))
            }
            correct = false
        }
        if (root.findViewById<AppCompatEditText>(R.id.et_email).text.isNullOrEmpty()) {
            if (shouldFixData) {
                indicateTextIncorrectField(root.findViewById(R.id.et_email))
            }
            correct = false
        }
        if (root.findViewById<AppCompatEditText>(R.id.et_document_id).text.isNullOrEmpty()) {
            if (shouldFixData) {
                indicateTextIncorrectField(root.findViewById(R.id.et_document_id))
            }
            correct = false
        }

        // Example: for an organization whose person fields are all filled but whose legal address
        // is empty, only that input is marked and the result is false.
        if (fragmentType == typeOrganization) {
            if (root.findViewById<AppCompatEditText>(R.id.et_tax_administration).text.isNullOrEmpty()) {
                if (shouldFixData) {
                    indicateTextIncorrectField(root.findViewById(R.id.et_tax_administration))
                }
                correct = false
            }
            if (root.findViewById<AppCompatEditText>(R.id.et_organization_name).text.isNullOrEmpty()) {
                if (shouldFixData) {
                    indicateTextIncorrectField(root.findViewById(R.id.et_organization_name))
                }
                correct = false
            }
            if (root.findViewById<AppCompatEditText>(R.id.et_legal_address).text.isNullOrEmpty()) {
                if (shouldFixData) {
                    indicateTextIncorrectField(root.findViewById(R.id.et_legal_address))
                }
                correct = false
            }
        }

        return correct
    }

    /**
     * Validates first, marking empty fields when shouldFixData is true. If any required field is
     * empty, nothing is written or sent.
     */
    fun saveInputData(shouldFixData: Boolean = false) {
        val root = root
        if (checkInputData(shouldFixData)) {
            // Writes trimmed values into the Profile passed at construction, so the object the
            // caller supplied is changed before the request is made.
            profile.let {
                with (root.findViewById<AppCompatEditText>(R.id.et_name).text.toString()) {
                    it.name = this.trim()
                }
                with(root.findViewById<AppCompatEditText>(R.id.et_surname).text.toString()) {
                    it.surname = this.trim()
                }
                with(root.findViewById<AppCompatEditText>(R.id.et_email).text.toString()) {
                    it.email = this.trim()
                }
                with(root.findViewById<AppCompatEditText>(R.id.et_document_id).text.toString()) {
                    it.passport = this.trim()
                }
            }
            (activity as? ProfileFillingActivity)?.let {
                // A person sends null for all three organization values. Any other type reads the
                // legal address, tax administration and organization name from their inputs at
                // save time, and does not store them in the profile.
                if (fragmentType == typePerson) {
                    it.updateProfileRequest(profile, null, null, null)
                } else {
                    val corpAddress = root.findViewById<AppCompatEditText>(R.id.et_legal_address).text.toString()
                    val corpIn = root.findViewById<AppCompatEditText>(R.id.et_tax_administration).text.toString()
                    val corpName = root.findViewById<AppCompatEditText>(R.id.et_organization_name).text.toString()
                    it.updateProfileRequest(profile, corpAddress, corpIn, corpName)
                }
            }
        }
    }

    /**
     * Marks an empty field with the warning background and an error, then adds a watcher that
     * restores the normal background as soon as text is entered.
     */
    private fun indicateTextIncorrectField(editText: EditText) {
        editText.background = activity?.getDrawableCompat(R.drawable.edt_bg_warning)
        editText.error = getString(R.string.empty)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val drawableRes =
                        if (it.isNotEmpty()) R.drawable.selector_edit_text else R.drawable.edt_bg_warning
                    editText.background = activity?.getDrawableCompat(drawableRes)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
