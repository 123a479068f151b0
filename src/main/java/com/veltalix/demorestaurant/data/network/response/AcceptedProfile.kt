package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection and skips Kotlin defaults, so a key absent from the JSON leaves
 * even the non-null lists and clientId null or zero rather than empty.
 */
data class AcceptedProfile(

	val birth: String? = null,

	val email: String? = null,

	val name: String? = null,

	val patronymic: String? = null,

	val photo: String? = null,

	val surname: String? = null,

	@SerializedName("client_companies")
	val clientCompanies: List<ClientCompaniesItem> = emptyList(),

	@SerializedName("client_phones")
	val clientPhones: List<ClientPhonesItem> = emptyList(),

	@SerializedName("personal_balance")
	val personalBalance: SendSmsPersonalBalance? = null,

	@SerializedName("agent_commission")
	val agentCommission: String? = null,

	@SerializedName("client_id")
	val clientId: Int,

	@SerializedName("client_cards")
	val clientCards: List<Any> = emptyList(),

	@SerializedName("personal_bonus")
	val personalBonus: List<PersonalBonusItem> = emptyList(),

	@SerializedName("is_agent")
	val isAgent: Int? = null,

	@SerializedName("city_id")
	val cityId: Int? = null
)
