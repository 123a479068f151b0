/*
 * Maps the tenant's settings object, turning upper-case JSON keys into camelCase properties.
 * Nearly every value, flags and counts included, arrives as a nullable string that callers must
 * parse themselves. FIRST_SCREEN is read into a FirstScreenConfiguration and SEARCH_HINTS into a
 * string list. Any key missing from the reply leaves its property null.
 */
package com.veltalix.demorestaurant.data.network.response.tenant

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so two Settings compare by identity and have no
 * generated copy or readable toString. SerializedName fixes each JSON key, so parsing does not
 * depend on property names. Several names differ from their keys: SETTING_CARGO_TRIPS_ENABLE feeds
 * displayCargoTrips, FILING_PROFILE_FIELDS feeds fieldsFiling and SEARCH_HINTS feeds
 * searchProductHints, so search by key when tracing a setting.
 */
class Settings(
    @SerializedName("TIPS_VALUES")
    val tipsValues: String? = null,
    @SerializedName("DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION")
    val displayAdditionalText: String? = null,
    @SerializedName("SHOW_CALL_BUTTON")
    val showCallButton: String? = null,
    @SerializedName("SHOW_ADDRESS_SELECT")
    val showAddressSelection: String? = null,
    @SerializedName("SHOW_TAXIMETER_PRICE")
    val showTaximeterPrice: String? = null,
    @SerializedName("TEXT_ON_ORDER_SCREEN")
    val textOnOrderScreen: String? = null,
    @SerializedName("CARD_BINDING_ON_AUTHORIZATION_PAGE")
    val cardBindingOnAuthorizationPage: String? = null,
    @SerializedName("FREEZE_ORDER_AT_CREATION")
    val freezeOrderAtCreation: String? = null,
    @SerializedName("GREETING_TITLE")
    val greetingsTitle: String? = null,
    @SerializedName("GREETING_TEXT")
    val greetingsText: String? = null,
    @SerializedName("SHOW_ORDER_CALENDAR")
    val showOrderCalendar: String? = null,
    @SerializedName("USE_STEP_BY_STEP_CREATING_ORDER")
    val useStepByStepCreatingOrder: String? = null,
    @SerializedName("REQUIRE_FILING_PROFILE")
    val requireFilingProfile: String? = null,
    @SerializedName("SMS_LIFETIME")
    val smsLifeTime: String? = null,
    @SerializedName("TYPE_VIEW_ACTIVE_ORDER")
    val typeViewActiveOrder: String? = null,
    @SerializedName("FIRST_SCREEN")
    val firstScreen: FirstScreenConfiguration? = null,
    @SerializedName("DISPLAY_NEWS")
    val displayNews: String? = null,
    @SerializedName("DISPLAY_TRIPS")
    val displayTrips: String? = null,
    @SerializedName("SETTING_CARGO_TRIPS_ENABLE")
    val displayCargoTrips: String? = null,
    @SerializedName("ORDER_REJECT_CAUSES")
    val orderRejectCauses: String? = null,
    @SerializedName("DISPLAY_CARD_TERMINAL")
    val displayCardTerminal: String? = null,
    @SerializedName("RESENDING_SMS_VIA")
    val resendingSmsVia: String? = null,
    @SerializedName("DISPLAY_TIPS")
    val displayTips: String? = null,
    @SerializedName("FILING_PROFILE_FIELDS")
    val fieldsFiling: String? = null,
    @SerializedName("SHOWING_PROFILE_FIELDS")
    val fieldsShowing: String? = null,
    @SerializedName("SEARCH_HINTS")
    val searchProductHints: List<String>? = null,
    @SerializedName("DISABLE_UNAUTHORIZED_CLIENT")
    val disableUnauthorizedClient: String? = null,
    @SerializedName("SHOW_DELETE_PROFILE_BUTTON")
    val showDeleteProfile: String? = null
)
