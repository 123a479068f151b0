/*
 * Shows a bottom sheet where the user enters a passenger's name and phone, either by typing or by
 * tapping the phone field's right-hand drawable to pick a contact. A contact pick returns through
 * onActivityResult to contactPicked, which stores the contact as passenger and refills both fields
 * through fillPassenger. The confirm button builds a Passenger from the current text, stores it,
 * notifies the listener if one was given and dismisses the sheet. The root view is set in
 * setupDialog, and fillPassenger and contactPicked both read it, so setupDialog must run before
 * they do. The sheet is forced to its expanded state when shown, and the back key dismisses it.
 */
package com.veltalix.demorestaurant.ui.dialog.passenger

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog
import com.veltalix.demorestaurant.util.ui.UiUtils

import kotlinx.android.synthetic.main.dialog_passenger.view.*

import timber.log.Timber

class SelectPassengerDialog : BottomSheetStyledDialog {
    lateinit var root: View
    /**
     * Holds the prefill value from the constructor; a contact pick or a confirm replaces it.
     */
    var passenger: Passenger? = null
    lateinit var listener: OnPassengerSelectedListener

    /**
     * A dialog created this way has no passenger and no listener, which is why the confirm handler
     * checks whether listener is initialized.
     */
    constructor()

    constructor(
        passenger: Passenger?,
        listener: OnPassengerSelectedListener
    ) : this() {
        this.passenger = passenger
        this.listener = listener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        root = View.inflate(context, R.layout.dialog_passenger, null)
        dialog.setContentView(root)

        root.et_phone.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // compoundDrawables[2] is the right drawable, and the tap zone is twice its width,
                // measured from the field's right edge; with right 600 and a drawable 40 wide,
                // touches with rawX of 520 or more open the contact picker.
                val drawableRight: Int = root.et_phone.getRight() - root.et_phone.compoundDrawables[2].bounds.width() * 2
                if (event.rawX >= drawableRight) {
                    val intent = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    )
                    // request code of the contact picker
                    startActivityForResult(intent, 65001)
                    // Returning true consumes the touch, so the EditText does not handle this
                    // press itself.
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        // The Done key hides the keyboard and drops focus; any other action returns false so the
        // default handling still runs.
        root.et_phone.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.hideKeyboard(requireActivity(), root.et_phone)
                root.et_phone.clearFocus()
                true
            } else {
                false
            }
        }

        root.btn_select_passanger.setOnClickListener {
            // Built from the current text even when either field is empty.
            val passenger = Passenger(
                root.et_name.text.toString(),
                root.et_phone.text.toString()
            )
            this.passenger = passenger
            if (this::listener.isInitialized) listener.onSelected(passenger)
            dismiss()
        }

        root.et_name.requestFocus()

        // This runs after root is inflated, so constructor data or an earlier pick appears in the
        // fields.
        fillPassenger(passenger)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Only the back key's ACTION_UP dismisses and is consumed; the ACTION_DOWN returns false.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dismiss()
                true
            } else {
                false
            }
        }
        // On show, looks up the sheet's design_bottom_sheet container and sets its behavior to
        // expanded, so the whole form is visible without dragging.
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so the bottom sheet theme applies when the dialog is
        // created later.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    private fun fillPassenger(passenger: Passenger?) {
        // A null passenger clears both fields rather than leaving old text in them.
        if (passenger != null) {
            root.et_name.setText(passenger.name)
            root.et_phone.setText(passenger.phone)
        } else {
            root.et_name.text?.clear()
            root.et_phone.text?.clear()
        }
    }

    /**
     * Queries the returned contact URI and reads NUMBER and DISPLAY_NAME from the first row. Any
     * exception, such as a null URI or cursor, is caught and printed, which leaves passenger and
     * the fields unchanged. The cursor is closed in finally on every path.
     */
    private fun contactPicked(data: Intent) {
        var cursor: Cursor? = null
        try {
            var phoneNo: String
            var name: String
            val uri = data.data
            cursor = requireActivity().contentResolver.query(uri!!, null, null, null, null)
            cursor!!.moveToFirst()
            val phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            phoneNo = cursor.getString(phoneNumIndex)
            name = cursor.getString(nameIndex)

            passenger = Passenger(
                name = name,
                phone = phoneNo
            )
            fillPassenger(passenger)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a missing intent is only logged.
        if (resultCode == RESULT_OK && data != null) {
            contactPicked(data)
        } else {
            Timber.e("onActivityResult error")
        }
    }

    private fun expandView(behavior: BottomSheetBehavior<*>) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setupFullHeight(bottomSheet: View) {
        // Assigning the modified params back to the view makes it lay out again at full parent
        // height.
        val layoutParams: ViewGroup.LayoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Called once per confirm with the passenger built from the two fields.
     */
    interface OnPassengerSelectedListener {
        fun onSelected(passenger: Passenger)
    }
}
