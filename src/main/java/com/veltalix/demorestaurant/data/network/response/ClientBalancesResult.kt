/*
 * Gson model of a client's balance data; snake_case JSON keys map onto fields through
 * SerializedName, and fields without it match by their own names.
 */
package com.veltalix.demorestaurant.data.network.response

import com.google.gson.annotations.SerializedName

class ClientBalancesResult {
    /**
     * Stays empty when the JSON omits the key, since Gson runs this no-arg class's initializers.
     */
    var cards: List<String> = emptyList()

    @SerializedName("bonus_system")
    var clientBalancesBonusSystem: ClientBalancesBonusSystem? = null

    @SerializedName("company_balance")
    var companyBalance: List<CompanyBalanceItem> = emptyList()

    @SerializedName("personal_balance")
    var personalBalance: PersonalBalance? = null

    @SerializedName("personal_bonus")
    var personalBonus: PersonalBonus? = null

    var currency: Currency? = null
}
