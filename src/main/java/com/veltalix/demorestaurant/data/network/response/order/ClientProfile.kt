package com.veltalix.demorestaurant.data.network.response.order

import com.google.gson.annotations.SerializedName
import com.veltalix.demorestaurant.data.network.response.ClientCompaniesItem

/**
 * Client profile from JSON. Mutable fields allow local editing. passport is nullable and defaults
 * to null. clientId 0 and empty cityId stand for values the response did not set.
 */
data class ClientProfile(

	@SerializedName("client_cards")
	var clientCards: List<Any> = emptyList(),

	var patronymic: String = "",

	var surname: String = "",

	var name: String = "",

	var email: String = "",

	var birth: String = "",

	var photo: String = "",

	@SerializedName("passport_number")
	var passport: String? = null,

	@SerializedName("client_companies")
	val clientCompanies: List<ClientCompaniesItem> = emptyList(),

	@SerializedName("client_phones")
	var clientPhones: List<ClientPhonesItem> = emptyList(),

	@SerializedName("is_agent")
	var isAgent: Int = 0,

	@SerializedName("agent_commission")
	var agentCommission: String = "",

	@SerializedName("client_id")
	var clientId: Long = 0,

	@SerializedName("city_id")
	var cityId: String = ""
)
