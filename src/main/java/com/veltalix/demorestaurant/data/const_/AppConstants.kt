/*
 * Holds the app-wide constants: preference keys, notification and broadcast names, UI state names,
 * map defaults, activity request codes, intent and argument keys, permission arrays and map name
 * resources. The arrays and READ_STORAGE_PERMISSION are plain val instead of const, because arrays
 * cannot be compile-time constants. The arrays are ordinary Java arrays, so every caller shares
 * one instance whose elements can be changed.
 */
package com.veltalix.demorestaurant.data.const_

import android.Manifest
import com.veltalix.demorestaurant.R

object AppConstants {

    // Инфо об устройстве
    const val VERSION_CLIENT            = "2.2.8"
    const val CONST_UUID                = "android_uuid"
    const val CONST_UUID_IS_SAVED       = "is_uuid_saved"
    const val CONST_IS_TOKEN_RECEIVED   = "is_token_received"
    const val CONST_DEVICE_TOKEN        = "device_token"
    const val CONST_IS_TOKEN_SEND_TO_SERVER  = "is_token_send_to_server"
    const val CONST_LANGUAGE            = "lang"
    const val CONST_THEME               = "theme"

    const val TYPE_CLIENT                     = "android"

    /**
     * ClientApp.onCreate writes this key through setPref as "1", so it is read with isPrefEnabled,
     * which compares against that string.
     */
    const val PREF_APP_WAS_INSTALLED    = "PREF_APP_WAS_INSTALLED"

    const val AP_SAVE_TARIFFS           = "save_tariff"
    const val AP_SAVE_PAYMENTS          = "save_balances"

    const val BROADCAST_AUTH_SMS        = "auth_broadcast_sms_code"
    const val BROADCAST_FIREBASE_REGISTRATION = "registrationComplete"

    const val NOTIFICATION_CHANNEL_ID = "client_notification"
    const val NOTIFICATION_CHANNEL_ID_CHAT = "client_chat_notification"
    const val NOTIFICATION_ID_CHAT  = 1004

    const val BULLET                    = "•"
    /**
     * Two spaces on each side of the bullet, so joined items read as "a  •  b".
     */
    const val BULLET_WRAPPED            = "  •  "
    /**
     * The non-breaking space keeps the words on either side of it from being split across lines.
     */
    const val UNICODE_NBSP              = "\u00A0"
    const val UNICODE_EM_DASH           = "—"

    /**
     * The stored key is the string value, not the constant name. Some values drop the PREF_ prefix
     * or differ in wording; for example PREF_DISPLAY_TERMINAL stores "DISPLAY_CARD_TERMINAL".
     * Match stored data by value.
     */
    const val PREF_FIRST_SCREEN                      = "PREF_FIRST_SCREEN"
    const val PREF_DONT_REQUEST_LOCATION = "DONT_REQUEST_LOCATION"

    const val PREF_DEFAULT_PROVIDER_ID      = "PREF_DEFAULT_PROVIDER_ID"
    const val PREF_DEFAULT_PROVIDER_ADDRESS_ID = "PREF_DEFAULT_PROVIDER_ADDRESS_ID"
    const val PREF_DEFAULT_CITY_ID          = "PREF_DEFAULT_CITY_ID"
    const val PREF_DEFAULT_ADDRESS_LABEL    = "PREF_DEFAULT_ADDRESS_LABEL"
    const val PREF_DEFAULT_LAT              = "PREF_DEFAULT_LAT"
    const val PREF_DEFAULT_LON              = "PREF_DEFAULT_LON"
    const val PREF_SHOWING_PROFILE_FIELDS   = "SHOWING_PROFILE_FIELDS"
    const val PREF_FILING_PROFILE_FIELDS     = "FILING_PROFILE_FIELDS"
    const val PREF_REQUIRE_FILING_PROFILE    = "REQUIRE_FILING_PROFILE"
    const val PREF_LOCATION_WAS_ASKED        = "LOCATION_WAS_ASKED"
    const val PREF_DEFAULT_ADDRESS_IS_FILLED = "PREF_DEFAULT_ADDRESS_IS_FILLED"
    const val PREF_LOCATION_RATIONALE_WAS_SHOWN = "LOCATION_RATIONALE_WAS_SHOWN"
    const val PREF_ADDRESS_SELECTION_WAS_SHOWN   = "ADDRESS_SELECTION_WAS_SHOWN"
    const val PREF_TEXT_INFO_ON_ORDER_SCREEN     = "PREF_TEXT_INFO_ON_ORDER_SCREEN"

    const val PREF_DISPLAY_TERMINAL            = "DISPLAY_CARD_TERMINAL"
    const val PREF_DISPLAY_CARGO_TRIPS      = "DISPLAY_CARGO_TRIPS"
    const val PREF_SHOW_CALLS               = "SHOW_CALL_BUTTON"
    const val PREF_SHOW_COURIER_ON_THE_MAP            = "PREF_SHOW_COURIER_ON_THE_MAP"
    const val PREF_DISPLAY_NEWS             = "DISPLAY_NEWS"
    const val PREF_DISPLAY_TIPS             = "DISPLAY_TIPS"
    const val PREF_DISPLAY_TIPS_VALUES      = "TIPS_VALUES"
    const val PREF_DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION = "DISPLAY_ADDITIONAL_TEXT_IN_THE_CLIENT_APPLICATION"
    const val PREF_SEARCH_PRODUCT_HITNS     = "SEARCH_PRODUCT_HITNS"
    const val PREF_CLOSED_ADDITIONAL_TEXT   = "PREF_CLOSED_ADDITIONAL_TEXT"
    const val PREF_TEXT_ON_ORDER_SCREEN     = "TEXT_ON_ORDER_SCREEN"
    const val PREF_DISPLAY_TRIPS            = "DISPLAY_TRIPS"
    const val PREF_DISABLE_UNAUTHORIZED_CLIENT      = "DISABLE_UNAUTHORIZED_CLIENT"
    const val PREF_CARD_BINDING_ON_AUTHORIZATION_PAGE = "CARD_BINDING_ON_AUTHORIZATION_PAGE"
    const val PREF_ORDER_REJECT_CAUSES       = "ORDER_REJECT_CAUSES"
    const val PREF_RESENDING_SMS_VIA         = "RESENDING_SMS_VIA"
    const val PREF_GREETING_TITLE            = "GREETING_TITLE"
    const val PREF_GREETING_TEXT             = "GREETING_TEXT"
    const val PREF_SHOW_TAXIMETER_PRICE      = "SHOW_TAXIMETER_PRICE"
    const val PREF_SHOW_ORDER_CALENDAR       = "SHOW_ORDER_CALENDAR"
    const val PREF_SHOW_ADDRESS_SELECT       = "SHOW_ADDRESS_SELECT"
    const val PREF_SHOW_DELETE_PROFILE_BUTTON = "SHOW_DELETE_PROFILE_BUTTON"

    const val PREF_YANDEX_METRICA            = "PREF_YANDEX_METRICA"

    const val BOTTOM_BUTTON_STATE_IDLE        = "IDLE"
    const val BOTTOM_BUTTON_STATE_EMPTY_CART  = "EMPTY_CART"
    const val BOTTOM_BUTTON_STATE_BLOCKED     = "BLOCKED"
    /**
     * This value is the same text as FULLDIALOG_STATE_LOADING, so a bare "LOADING" does not tell
     * which of the two state sets it came from. Compare it only within one set.
     */
    const val BOTTOM_BUTTON_STATE_LOADING     = "LOADING"

    const val FULLDIALOG_STATE_HIDDEN  = "HIDDEN"
    const val FULLDIALOG_STATE_LOADING = "LOADING"
    const val FULLDIALOG_STATE_WARNING = "WARNING"

    const val NEWS_TYPE_ARTICLE             = "news"
    const val NEWS_TYPE_PROMO               = "promo"
    /**
     * The fake types are separate values, so checks against NEWS_TYPE_ARTICLE or NEWS_TYPE_PROMO
     * do not match them.
     */
    const val NEWS_TYPE_FAKE_ARTICLE        = "fake_news"
    const val NEWS_TYPE_FAKE_PROMO          = "fake_promo"

    const val POINT_LABEL_KEY      = "point_label"
    const val POINT_IS_GPS_KEY     = "point_is_gps"
    const val POINT_NUM_KEY        = "point_num_key"
    const val POINT_ORDER_ID       = "point_order_id"
    const val POINT_SHOW_MAP_SELECT         = "show_map_selection"
    const val POINT_SHOW_CURRENT_LOCATION   = "show_current_location"

    /**
     * Kept as the strings "1" and "2", not as integers, so comparisons must use strings.
     */
    const val CREATE_ORDER_REQUEST_TYPE_CREATE        = "1"
    const val CREATE_ORDER_REQUEST_TYPE_CHECK_OR_EDIT = "2"

    // Карты
    const val DEFAULT_ZOOM              = 15f
    /**
     * A default coordinate pair in decimal degrees. Latitude and longitude belong together and
     * should be changed as a pair.
     */
    const val DEFAULT_LAT               = 55.7525246
    const val DEFAULT_LON               = 37.6230531
    const val USER_COORDS_KEY           = "user_coords"
    const val ACCURACY_GPSTRACKER_AUTO   = 0
    const val ACCURACY_GPSTRACKER_HIGH   = 100
    const val ACCURACY_GPSTRACKER_MEDIUM = 102
    /**
     * 1000 * 60 is computed as an Int, which gives 60000, and is then widened to Long; the value
     * is far below the Int limit.
     */
    const val ONE_MINUTE_IN_MILLIS       = (1000 * 60).toLong()
    /**
     * Two seconds between regular updates, and at least one second between the fastest updates.
     */
    const val UPDATE_INTERVAL_IN_MILLISECONDS = 2000L
    const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000L

    // Коды запросов
    const val REQUEST_CODE_ACTIVITY_LOGIN               = 2320
    /**
     * Each code is distinct, so result and permission callbacks can tell which request returned by
     * comparing the code.
     */
    const val REQUEST_CODE_ACTIVITY_MAP                 = 2461
    const val REQUEST_CODE_ACTIVITY_CHOOSE_CITY         = 2465
    const val REQUEST_CODE_ADD_PAYMENT                  = 5025
    const val REQUEST_CODE_REFILL_PAYMENT               = 5026
    const val REQUEST_CODE_COUNTRY_SELECTION            = 5094
    const val REQUEST_CODE_MEDIA_LOCATION               = 3350
    const val REQUEST_CODE_PHOTO_PICKER                 = 533
    /**
     * 65000 is still below 65536, which keeps it within the 16 bits that AndroidX FragmentActivity
     * accepts for request codes.
     */
    const val REQUEST_CODE_PICK_CONTACT                 = 65000
    const val REQUEST_CODE_MANAGE_NETWORK_CONNECTIONS   = 5251
    const val REQUEST_CODE_PERMISSION_LOCATION          = 5702

    /**
     * Only fine location is requested, and an array is used because the permission request APIs
     * take a String array.
     */
    val LOCATION_PERMISSIONS       = arrayOf( Manifest.permission.ACCESS_FINE_LOCATION )

    const val MAX_NUMBER_OF_CARS         = 10

    const val FLAG_INSTANCE_STATE_LOCATION_SENSOR_LAUNCH = "FLAG_INSTANCE_STATE_LOCATION_SENSOR_LAUNCH"

    // extras
    const val EXTRA_SELECTED_ADDRESS         = "selected_address"
    const val EXTRA_SELECTED_PROVIDER        = "selected_provider_id"

    // Офферты
    const val OFFER_AGREEMENT  = "OFFER_AGREEMENT"
    const val OFFER_CONFIDENTIAL = "OFFER_CONFIDENTIAL"

    /**
     * Resource ids in a fixed order, index 0 to 4. Code that picks a name by index depends on this
     * order.
     */
    val NAMES_MAPS = arrayOf(
        R.string.map_google,
        R.string.map_google_hybrid,
        R.string.map_yandex,
        R.string.map_2gis,
        R.string.map_osm
    )

    // Args
    const val ARG_ALLOW_BACK_ACTION                 = "arg_allow_back_action"
    const val ARG_FILING_REQUIRED                   = "arg_filing_required"
    const val ARG_IS_BACK_TO_MAIN                   = "arg_is_back_to_main"
    const val ARG_CHECKING_ORDER_STATUS_REQUIRED    = "arg_checking_order_status_required"

    // Permissions
    val PERMISSION_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Takes element 0 of PERMISSION_STORAGE, which is READ_EXTERNAL_STORAGE, so reordering that
     * array changes this value.
     */
    val READ_STORAGE_PERMISSION = PERMISSION_STORAGE[0]
}
