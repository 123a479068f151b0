/*
 * Holds a personal balance amount and its currency, each nullable and null unless set.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

data class SendSmsPersonalBalance(

	@SerializedName("personal_balance_value")
	val personalBalanceValue: Double? = null,

	@SerializedName("personal_balance_currency")
	val personalBalanceCurrency: String? = null
)
