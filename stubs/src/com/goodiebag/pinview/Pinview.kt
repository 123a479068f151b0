// Stand-in for com.goodiebag.pinview.Pinview (the Pinview PIN entry view, served by no registry):
// written from the app's callers (the SMS code screen). A row of one-digit fields that reports
// every change of the entered code.
package com.goodiebag.pinview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

class Pinview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), View.OnKeyListener {

    /** Told of each change: the view, whether the user made it, and how many digits are entered. */
    fun interface PinViewEventListener {
        fun onDataEntered(pinview: Pinview, fromUser: Boolean, enteredLength: Int)
    }

    /** Number of digit fields; the code screen takes six-digit codes. */
    val pinLength = 6

    /** When true, the view gives up focus once the last digit is entered. */
    var shouldClearFocus = true

    private var listener: PinViewEventListener? = null
    private var settingValue = false
    private val fields: List<EditText>

    /** The entered digits; setting it fills the fields from the digits of the given text. */
    var value: String
        get() = fields.joinToString("") { it.text.toString() }
        set(text) {
            val digits = text.filter { it.isDigit() }.take(pinLength)
            settingValue = true
            fields.forEachIndexed { i, field -> field.setText(digits.getOrNull(i)?.toString() ?: "") }
            settingValue = false
            notifyChanged(false)
        }

    init {
        orientation = HORIZONTAL
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        val size = (40 * resources.displayMetrics.density).toInt()
        // This stub always builds six fields, unlike the library's Pinview, whose number of fields
        // comes from its pinLength attribute.
        fields = List(pinLength) { index ->
            EditText(context).apply {
                gravity = Gravity.CENTER
                inputType = InputType.TYPE_CLASS_NUMBER
                filters = arrayOf(InputFilter.LengthFilter(1))
                setOnKeyListener(this@Pinview)
                addTextChangedListener(DigitWatcher(index))
                addView(this, LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun setPinViewEventListener(listener: PinViewEventListener) {
        this.listener = listener
    }

    /** Delete key: a field that holds its digit deletes it itself; otherwise the last entered digit goes. */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DEL || event?.action != KeyEvent.ACTION_UP) return false
        if (v is EditText && v.parent === this && v.text.isNotEmpty()) return false
        val last = fields.lastOrNull { it.text.isNotEmpty() } ?: return false
        last.setText("")
        last.requestFocus()
        return true
    }

    private fun notifyChanged(fromUser: Boolean) {
        listener?.onDataEntered(this, fromUser, value.length)
    }

    private inner class DigitWatcher(private val index: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (settingValue) return
            if (!s.isNullOrEmpty()) {
                if (index < pinLength - 1) fields[index + 1].requestFocus()
                else if (shouldClearFocus) clearFocus()
            }
            notifyChanged(true)
        }
    }
}
