/*
 * On every text change, sends the field's full current text to the checkout presenter as the
 * "porch" address field.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import android.text.Editable
import android.text.TextWatcher

class PorchTextWatcher(private val activity: ShopCheckoutActivity): TextWatcher  {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence would be sent as the text "null".
        activity.presenter.updateAddressField("porch", s.toString())
    }
}
