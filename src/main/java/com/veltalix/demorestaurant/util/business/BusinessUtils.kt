/*
 * Turns raw business values (delivery types, payment codes, currency and language codes, trip
 * points and address records) into display strings, drawables and the app's start intent. Almost
 * every mapper is a `when` lookup with a fallback branch, so null or unrecognised codes still
 * produce a value instead of throwing. The only shared state is the injected preferences helper,
 * which only getMainScreenIntent reads. The two parseAddress overloads build comma-separated
 * address lines from optional parts. The payment helpers map the same code strings to icons,
 * selector drawables and labels.
 */
package com.veltalix.demorestaurant.util.business

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.const_.BusinessConstants
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.shop.other.DeliveryType
import com.veltalix.demorestaurant.data.model.trip.TripPoint
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.main.taxi.MainTaxiActivity
import com.veltalix.demorestaurant.util.ui.getDrawableCompat
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implementing KoinComponent is what lets the `by inject()` delegate below resolve dependencies
 * from the Koin container inside a plain object.
 */
object BusinessUtils : KoinComponent {

    /**
     * Koin's inject() is lazy, so the helper is resolved on first access, and Koin must be started
     * before getMainScreenIntent runs.
     */
    val preferencesHelper: PreferencesHelper by inject()

    fun getMainScreenIntent(context: Context): Intent {
        // Only the exact value "shop" opens the provider screen; every other stored value opens
        // the taxi screen.
        return if (preferencesHelper.getText("PREF_FIRST_SCREEN") == "shop") {
            Intent(context, MainProviderActivity::class.java)
        } else {
            Intent(context, MainTaxiActivity::class.java)
        }
    }

    fun getDeliveryDescription(context: Context, status: String?): String {
        // A null status falls to the else branch and shows the unknown string. "delivery" is
        // labelled with a shop_type string rather than a delivery_type one.
        return when (status) {
            "inside" -> context.getString(R.string.delivery_type_inside)
            "pickup" -> context.getString(R.string.delivery_type_pickup)
            "delivery" -> context.getString(R.string.shop_type_courier)
            else -> context.getString(R.string.unknown)
        }
    }

    /**
     * Produces the same keys getDeliveryDescription accepts, so INSIDE maps to "inside" and then
     * to delivery_type_inside. Every other enum value besides INSIDE and DELIVERY becomes
     * "pickup".
     */
    fun getDeliveryTypeString(type: DeliveryType): String {
        return when (type) {
            DeliveryType.INSIDE -> "inside"
            DeliveryType.DELIVERY -> "delivery"
            else -> "pickup"
        }
    }

    /**
     * For example, city "Kazan", street "Lenina", house "5" and apt "12" give "Kazan, Lenina, 5, "
     * followed by the short_apt text and "12".
     */
    fun parseAddress(context: Context, point: TripPoint): String {
        val addressBuilder = StringBuilder()
        // An exception while reading city or street is printed, and the remaining parts are still
        // appended to whatever was built so far.
        try {
            if (point.city.isNotEmpty()) {
                addressBuilder.append(point.city)
                addressBuilder.append(", ")
                addressBuilder.append(point.street)
            } else {
                addressBuilder.append(point.street)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Each optional part adds its own ", " prefix. The housing, porch and apt prefixes come
        // from string resources and are joined to the value with no space.
        if (point.house.isNotEmpty()) {
            addressBuilder.append(", ").append(point.house)
        }
        if (point.housing.isNotEmpty()) {
            addressBuilder.append(", ").append(context.getString(R.string.short_housing)).append(point.housing)
        }
        if (point.porch.isNotEmpty()) {
            addressBuilder.append(", ").append(context.getString(R.string.short_porch)).append(point.porch)
        }
        if (point.apt.isNotEmpty()) {
            addressBuilder.append(", ").append(context.getString(R.string.short_apt)).append(point.apt)
        }
        return addressBuilder.toString()
    }

    /**
     * The flags let callers drop parts of the address; here the label stands in for a missing
     * street.
     */
    fun parseAddress(
        context: Context,
        address: BaseAddress,
        withCity: Boolean = true,
        withHouse: Boolean = true,
        withHousing: Boolean = true,
        withPorch: Boolean = true,
        withApt: Boolean = true,
    ): String {

        val addressBuilder = StringBuilder()
        try {
            // With withCity=false, city "Kazan" and street "Lenina", the city is skipped and the
            // builder stays empty, so the result is "Lenina". If the refinement is "public_place",
            // the result is "Kazan, Lenina".
            if (address.city.isNotEmpty()) {
                // Public places always show their city
                if (withCity || (address is Address && address.refinement == "public_place")) {
                    addressBuilder.append(address.city)
                }
                if (address.street.isNotEmpty()) {
                    // The separator is added only when the city was actually appended. This keeps
                    // the street from starting with ", " when the city is omitted.
                    if (addressBuilder.isNotEmpty()) {
                        addressBuilder.append(", ")
                    }
                    addressBuilder.append(address.street)
                } else {
                    addressBuilder.append(address.label)
                }
            } else {
                // This branch tests isNotBlank, so when there is no city a whitespace-only street
                // is replaced by the label.
                if (address.street.isNotBlank()) {
                    addressBuilder.append(address.street)
                } else {
                    addressBuilder.append(address.label)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Each of house, housing and porch is appended only when its flag is set and its value is
        // non-empty.
        if (withHouse && address.house.isNotEmpty()) {
            addressBuilder.append(", ").append(address.house)
        }
        if (withHousing && address.housing.isNotEmpty()) {
            addressBuilder.append(", ").append(context.getString(R.string.short_housing)).append(address.housing)
        }
        if (withPorch && address.porch.isNotEmpty()) {
            addressBuilder.append(", ").append(context.getString(R.string.short_porch)).append(address.porch)
        }
        return addressBuilder.toString()
    }


    /**
     * Returns a full-size icon. NO_CASH reuses the card icon, and null or unknown codes get the
     * cash icon.
     */
    fun getPaymentIcon(context: Context, payment: String?): Drawable {
        return when (payment) {
            "CARD" -> getDrawableCompat(context, R.drawable.payment_card)
            "CORP_BALANCE" -> getDrawableCompat(context, R.drawable.payment_corp_balance)
            "PERSONAL_ACCOUNT" -> getDrawableCompat(context, R.drawable.payment_personal_account)
            "CARD_TERMINAL" -> getDrawableCompat(context, R.drawable.payment_terminal)
            "NO_CASH" -> getDrawableCompat(context, R.drawable.payment_card)
            else -> getDrawableCompat(context, R.drawable.payment_cash)
        }
    }

    /**
     * Private and used only by getPaymentIconMini. Unlike the full-size mapping, it gives
     * CARD_TERMINAL_ON_RECEIVE and TEMP_ADD_CARD their own icons instead of falling back to cash.
     */
    private fun getPaymentIconMiniResource(payment: String?): Int {
        return when (payment) {
            "CARD" -> R.drawable.payment_mini_card
            "CORP_BALANCE" -> R.drawable.payment_mini_corp
            "PERSONAL_ACCOUNT" -> R.drawable.payment_mini_personal
            "CARD_TERMINAL",
            "CARD_TERMINAL_ON_RECEIVE" -> R.drawable.payment_mini_terminal
            "NO_CASH" -> R.drawable.payment_mini_card
            "TEMP_ADD_CARD" -> R.drawable.payment_mini_card_add
            else -> R.drawable.payment_mini_cash
        }
    }

    /**
     * Returns selector drawables for checkable views. Both TEMP_CARD_BINDING_ON_CREATION and
     * TEMP_ADD_CARD map to the card-add selector.
     */
    fun getPaymentIconMiniResourceCheckable(payment: String?): Int {
        return when (payment) {
            "CARD" -> R.drawable.selector_payment_type_mini_card
            "CORP_BALANCE" -> R.drawable.selector_payment_type_mini_corp
            "PERSONAL_ACCOUNT" -> R.drawable.selector_payment_type_mini_personal
            "CARD_TERMINAL",
            "CARD_TERMINAL_ON_RECEIVE" -> R.drawable.selector_payment_type_mini_terminal
            "TEMP_CARD_BINDING_ON_CREATION" -> R.drawable.selector_payment_type_mini_card_add
            "NO_CASH" -> R.drawable.selector_payment_type_mini_card
            "TEMP_ADD_CARD" -> R.drawable.selector_payment_type_mini_card_add
            else -> R.drawable.selector_payment_type_mini_cash
        }
    }

    fun getPaymentIconMini(context: Context, payment: String?): Drawable {
        return getDrawableCompat(context, getPaymentIconMiniResource(payment))
    }

    fun getPaymentLabel(context: Context, payment: String?, withFakeCards: Boolean = true,
                        profile: Profile? = null): String {
        // Codes in PAYMENT_FAKE_ARRAY are checked first. For example, "TEMP_ADD_CARD" with
        // withFakeCards=false yields payment_type_select rather than payment_new_card.
        return if (payment in BusinessConstants.PAYMENT_FAKE_ARRAY) {
            when {
                payment == "TEMP_ADD_CARD" && withFakeCards -> context.getString(R.string.payment_new_card)
                payment == "TEMP_CARD_BINDING_ON_CREATION" && withFakeCards -> context.getString(R.string.payment_card_online)
                else -> context.getString(R.string.payment_type_select)
            }
        } else {
            when (payment) {
                "CARD", "NO_CASH" -> {
                    // Card payments show the profile's pan when a profile is given and its pan is
                    // non-empty; otherwise they show the generic card label.
                    if (profile != null && profile.pan.isNotEmpty()) profile.pan
                    else context.getString(R.string.payment_type_card)
                }
                "BONUS" -> context.getString(R.string.payment_type_bonuses)
                "CARD_TERMINAL" -> context.getString(R.string.payment_type_terminal)
                "CARD_TERMINAL_ON_RECEIVE" -> context.getString(R.string.payment_type_terminal_delivery)
                "CORP_BALANCE" -> context.getString(R.string.payment_type_corp)
                "PERSONAL_ACCOUNT" -> context.getString(R.string.payment_type_account)
                else -> context.getString(R.string.payment_type_cash)
            }
        }
    }

    /**
     * An unlisted code is returned unchanged, so "GBP" displays as "GBP".
     */
    fun getCurrencySymbol(context: Context, currency: String): String {
        return when (currency) {
            "EUR" -> context.getString(R.string.currency_eur)
            "RUB" -> context.getString(R.string.currency_rubble)
            "USD" -> context.getString(R.string.currency_dollar)
            else -> currency
        }
    }

    /**
     * Null or unlisted language codes show error_unknown_item.
     */
    fun getLanguageLabel(context: Context, language: String?): String {
        return when (language) {
            "az" -> context.getString(R.string.language_azerbaijani)
            "en" -> context.getString(R.string.language_english)
            "fi" -> context.getString(R.string.language_finnish)
            "ky" -> context.getString(R.string.language_kyrgyz)
            "pl" -> context.getString(R.string.language_polish)
            "ru" -> context.getString(R.string.language_russian)
            "sq" -> context.getString(R.string.language_albanian)
            "tr" -> context.getString(R.string.language_turkish)
            "uk" -> context.getString(R.string.language_ukrainian)
            "uz" -> context.getString(R.string.language_uzbek)
            else -> context.getString(R.string.error_unknown_item)
        }
    }

}
