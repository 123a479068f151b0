/*
 * Holds bonus payment limits and the payment method as strings; private setters keep the values
 * read-only outside the class.
 */
package com.veltalix.demorestaurant.data.network.response.tenant.tariff

import com.google.gson.annotations.SerializedName

class BonusDataResponse {
    /**
     * Stays null when max_payment is missing.
     */
    @SerializedName("max_payment")
    var maxPayment: String? = null
        private set

    @SerializedName("max_payment_type")
    var maxPaymentType: String? = null
        private set

    @SerializedName("payment_method")
    var paymentMethod: String? = null
        private set
}
