/*
 * One company linked to a client, with its name, logo and balance; every field defaults to null,
 * so a missing JSON key leaves it null.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

data class ClientCompaniesItem(

    @SerializedName("company_id")
    val companyId: String? = null,

    @SerializedName("company_logo")
    val companyLogo: String? = null,

    @SerializedName("company_balance_currency_id")
    val companyBalanceCurrencyId: String? = null,

    @SerializedName("company_name")
    val companyName: String? = null,

    @SerializedName("company_balance_currency")
    val companyBalanceCurrency: String? = null,

    @SerializedName("company_balance_value")
    val companyBalanceValue: Double? = null
)
