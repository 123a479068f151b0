/*
 * Applies a tenant Settings response as side effects rather than producing a model. Most fields
 * are written to preferences, and the card-terminal payment type is added or removed through
 * ProfileRepository. The first-screen layout is rebuilt in TenantRepository. Each call clears the
 * stored screen configs, blocks and cities before inserting new ones, so the latest settings
 * replace earlier ones.
 */
package com.veltalix.demorestaurant.data.storage.mappers.tenant

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenBlock
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenConfig
import com.veltalix.demorestaurant.data.network.response.tenant.Settings
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.EntityMapper
import com.veltalix.demorestaurant.util.CollectionHelper

class SettingsMapper(
    val preferencesHelper: PreferencesHelper,
    val profileRepository: ProfileRepository,
    val tenantRepository: TenantRepository
) : EntityMapper<Settings, Unit> {

    override fun responseToCached(item: Settings) {

        // Boolean preferences here are true only when the field is exactly "1"; null, "0" or any
        // other text stores false.
        preferencesHelper.setPref("CARD_BINDING_ON_AUTHORIZATION_PAGE", item.cardBindingOnAuthorizationPage == "1")
        preferencesHelper.setPref("DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION", item.displayAdditionalText == "1")
        preferencesHelper.setPref("TEXT_ON_ORDER_SCREEN", item.textOnOrderScreen == "1")
        // The same textOnOrderScreen value is saved both as the flag above and as raw text.
        preferencesHelper.saveText("PREF_TEXT_INFO_ON_ORDER_SCREEN", item.textOnOrderScreen)
        preferencesHelper.setPref("DISPLAY_CARD_TERMINAL", item.displayCardTerminal == "1")
        // Keeps the saved payment types in step with the setting: "1" adds CARD_TERMINAL, and any
        // other value, including null, removes it.
        if (item.displayCardTerminal == "1") {
            profileRepository.addPaymentType("CARD_TERMINAL", "CARD_TERMINAL", null, null, null)
        } else {
            profileRepository.deletePayment("CARD_TERMINAL")
        }
        preferencesHelper.saveText("TIPS_VALUES", item.tipsValues ?: "")
        val firstScreen = item.firstScreen
        // Falls back to map when firstScreen or its screenType is null; the stored ScreenConfig
        // below uses the same fallback.
        preferencesHelper.saveText("PREF_FIRST_SCREEN", firstScreen?.screenType ?: "map")
        preferencesHelper.saveText("GREETING_TITLE", item.greetingsTitle)
        preferencesHelper.saveText("GREETING_TEXT", item.greetingsText)
        preferencesHelper.saveText("ORDER_REJECT_CAUSES", item.orderRejectCauses)
        preferencesHelper.saveText("SHOW_ADDRESS_SELECT", item.showAddressSelection ?: "0")
        preferencesHelper.saveText("SHOW_CALL_BUTTON", item.showCallButton ?: "0")
        preferencesHelper.saveText("SHOWING_PROFILE_FIELDS", item.fieldsShowing)
        preferencesHelper.saveText("FILING_PROFILE_FIELDS", item.fieldsFiling)
        preferencesHelper.saveText("RESENDING_SMS_VIA", item.resendingSmsVia)
        preferencesHelper.saveText("SHOW_DELETE_PROFILE_BUTTON", item.showDeleteProfile)
        preferencesHelper.setPref("DISABLE_UNAUTHORIZED_CLIENT", item.disableUnauthorizedClient == "1")
        preferencesHelper.setPref("SHOW_ORDER_CALENDAR", item.showOrderCalendar == "1")
        preferencesHelper.setPref("REQUIRE_FILING_PROFILE", item.requireFilingProfile == "1")
        preferencesHelper.setPref("DISPLAY_NEWS", item.displayNews == "1")
        preferencesHelper.setPref("DISPLAY_TRIPS", item.displayTrips == "1")
        preferencesHelper.setPref("DISPLAY_CARGO_TRIPS", item.displayCargoTrips == "1")
        preferencesHelper.setPref("DISPLAY_TIPS", item.displayTips == "1")
        // Only the exact value with_courier_on_map turns this on; any other value, or null, stores
        // false.
        preferencesHelper.setPref(
            "PREF_SHOW_COURIER_ON_THE_MAP",
            item.typeViewActiveOrder == "with_courier_on_map"
        )
        preferencesHelper.setPref("SHOW_TAXIMETER_PRICE", item.showTaximeterPrice == "1")

        // When the hints list is null nothing is written, so a previously stored value stays in
        // place.
        item.searchProductHints?.let {
            preferencesHelper.saveText(
                "SEARCH_PRODUCT_HITNS",
                CollectionHelper.convertListToString(it, false)
            )
        }

        tenantRepository.apply {
            // Because these tables are cleared first, a response without firstScreen leaves all
            // three empty.
            clearBlockList()
            clearScreenCityList()
            clearScreenConfigList()

            if (firstScreen != null) {
                // The returned config is passed into every block and city below, so it has to be
                // inserted before them.
                val screenConfig = insertScreenConfig(ScreenConfig(firstScreen.screenType ?: "map"))

                // The post-increment numbers blocks from 0 in response order, so three blocks get
                // 0, 1 and 2.
                var blockNumber = 0
                firstScreen.blocks.forEach {
                    insertBlock(
                        ScreenBlock(
                            screenConfig,
                            it.type,
                            it.view,
                            blockNumber++
                        )
                    )
                }
                // Cities are numbered the same way, the first city getting priority 0, which keeps
                // the response order.
                var priorityNumber = 0

                firstScreen.city.forEach {
                    insertScreenCity(
                        ScreenCity(
                            screenConfig, it.cityId,
                            it.tariffId,
                            it.tariffName ?: "",
                            it.providerId,
                            priorityNumber++
                        )
                    )
                }
            }
        }
    }
}
