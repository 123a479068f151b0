/*
 * One company balance entry; the credit limit and value arrive as strings rather than numbers, and
 * both stay null when absent.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class CompanyBalanceItem {

    @SerializedName("company_id")
    val companyId: String = ""

    @SerializedName("company_name")
    var companyName: String? = null

    @SerializedName("credit_limit")
    var creditLimit: String? = null
    var value: String? = null
}
