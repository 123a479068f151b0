package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson uses the no-arg constructor and absent keys keep these
 * defaults.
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
	val clientId: Int = 0,

	@SerializedName("client_cards")
	val clientCards: List<Any> = emptyList(),

	@SerializedName("personal_bonus")
	val personalBonus: List<PersonalBonusItem> = emptyList(),

	@SerializedName("is_agent")
	val isAgent: Int? = null,

	@SerializedName("city_id")
	val cityId: Int? = null
)
