/*
 * Holds a balance as two optional strings, credit limit and value.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class PersonalBalance {

    @SerializedName("credit_limit")
    var creditLimit: String? = null

    var value: String? = null
}
