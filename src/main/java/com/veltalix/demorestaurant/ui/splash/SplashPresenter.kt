/*
 * Runs the splash screen's startup work and chooses the screen to open after it. init migrates
 * stored flags, then loads or resets the profile and fixes its credentials and payment settings on
 * an IO coroutine. It then calls startRequests, which clears cached shop data, fetches the tenant
 * city list and settings, and pings the server. Each successful load sets a flag and calls
 * checkDataIsLoaded on Main, which may send the push token and tells the view to move on once both
 * flags are set. prepareNextActivity builds the Intent for login, profile filling or the main
 * screen from stored settings and the profile field.
 */
package com.veltalix.demorestaurant.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.tenant.CityListItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.SettingsMapper
import com.veltalix.demorestaurant.ui.login.LoginActivity
import com.veltalix.demorestaurant.ui.other.filling_profile.ProfileFillingActivity
import com.veltalix.demorestaurant.ui.profile.ProfileActivity
import com.veltalix.demorestaurant.util.business.BusinessUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class SplashPresenter(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    private val preferencesHelper: PreferencesHelper,
    private val tenantCityToCityMapper: TenantCityToCityMapper
) : MvpPresenter<SplashView>() {

    /**
     * Filled by init on the IO coroutine and read by startRequests, updatePushTokenRequest and
     * prepareNextActivity; the first two return without doing anything while it is null.
     */
    var profile: Profile? = null

    /**
     * Set from the IO coroutine, where checkDataIsLoaded reads it to decide on moving on; both this
     * and settingsIsLoaded must be true before the view is told to move on.
     */
    var cityListIsSaved = false
    var tokenIsSaved = false

    /**
     * Set only after a successful settings response and never reset, so a later startRequests call
     * still sees it as true.
     */
    private var settingsIsLoaded = false

    fun init() {
        // All startup steps run in order on one IO coroutine, so each step sees the stored values
        // written by the steps before it.
        presenterScope.launch(Dispatchers.IO) {

            // Migrate the legacy "token sent" flag to the "token received" flag
            if (!preferencesHelper.isPrefEnabled("is_token_received")) {
                preferencesHelper.setPref(
                    "is_token_received",
                    preferencesHelper.getBoolean("is_token_send")
                )
                preferencesHelper.removeKey("is_token_send")
            }

            // The device UUID is generated once and kept; the flag stops later launches from
            // replacing it, and updatePushTokenRequest sends it with the push token.
            if (!preferencesHelper.isPrefEnabled("is_uuid_saved")) {
                preferencesHelper.saveText("android_uuid", UUID.randomUUID().toString())
                preferencesHelper.setPref("is_uuid_saved", true)
            }

            // When no profile is stored, resetProfile(true) supplies one; the result is kept in
            // the field for the other methods.
            profile = profileRepository.getProfileAsync() ?: profileRepository.resetProfile(true)

            if (!profileRepository.countryListIsSaved())
                profileRepository.saveCountryList()

            orderRepository.clearObsoleteOrders()

            // setUpPaymentType reads the field rather than taking an argument, so it only runs
            // once a profile is present.
            profile?.let {
                setUpPaymentType()
            }

            if (preferencesHelper.getText("lang").isEmpty())
                preferencesHelper.saveText("lang", "ru")

            // A null profile ends init here, and startRequests then returns at once as well, so
            // neither load starts on this path.
            val profile = profile ?: run {
                startRequests()
                return@launch
            }

            // Fall back to the built-in tenant credentials
            if (TextUtils.isEmpty(profile.apiKey) || TextUtils.isEmpty(profile.appId) || TextUtils.isEmpty(profile.tenantId) ) {
                // All three values are replaced together even when only one is empty; for example,
                // an empty apiKey with a set appId still resets appId.
                profile.apiKey = AppParams.API_KEY
                profile.appId = AppParams.APP_ID
                profile.tenantId = AppParams.TENANT_ID
            }

            // A profile without a phone number cannot stay authorized, which also stops
            // getProfileRequest below from running for it.
            if (profile.phone.isEmpty())
                profile.authorized = false

            // Persists the corrected credentials, authorization flag and payment type before the
            // network calls below use this profile.
            profileRepository.updateProfileAsync(profile)

            checkPaymentList()

            if (profile.authorized)
                profileRepository.getProfileRequest(profile)

            startRequests()
        }
    }

    /**
     * Keeps CASH, CARD and CORP_BALANCE unchanged and replaces any other value, including an empty
     * one, with CASH. It only changes the in-memory profile, which init saves afterwards.
     */
    private fun setUpPaymentType() {
        profile?.let {
            if (it.paymentType == "CASH")
                return

            if (it.paymentType == "CARD")
                return

            // A personal account payment type is not kept and falls back to cash
            if (it.paymentType == "CORP_BALANCE")
                return

            it.paymentType = "CASH"
        }
    }

    /**
     * Adds a single cash entry only when the stored payment list is empty, so repeated launches do
     * not add duplicates.
     */
    private fun checkPaymentList() {
        if (profileRepository.getPaymentList().isEmpty())
            profileRepository.addPaymentType(
                "CASH",
                "CASH",
                null,
                null,
                null
            )
    }

    /**
     * checkDataIsLoaded uses this to decide whether to try sending the push token.
     */
    fun checkTokenExist() = preferencesHelper.isPrefEnabled("is_token_received")

    /**
     * Does nothing without a profile. The balance is fetched only when the profile has a city
     * other than "0" and a phone number; for example, cityId "0" skips it even when a phone is
     * set.
     */
    fun startRequests() {
        val profile = profile ?: return

        if (!(profile.cityId == "0" || profile.phone.isEmpty())) {
            getClientBalance()
        }

        // The city list and settings are requested one after the other on the same coroutine. Each
        // success calls checkDataIsLoaded, so the second success is the one that finds both flags
        // set.
        presenterScope.launch(Dispatchers.IO) {

            clearShopData()

            val cityListResult = tenantRepository.getTenantCity(profile)

            if (cityListResult is RequestResult.Success) {
                // The list is kept only if every element is a CityListItem; otherwise, or when the
                // result or cityList is null, an empty list is used.
                val resultList = cityListResult.data.result?.cityList?.takeIf { list -> list.all { it is CityListItem } } ?: listOf()
                val cityList = tenantCityToCityMapper.responseToCachedList(resultList)

                // Cached car models, tariffs and tariff options are dropped whenever a city list
                // response succeeds.
                tenantRepository.deleteCarModels()
                tenantRepository.deleteTariffListAsync()
                tenantRepository.deleteTariffOptions()

                // The flag takes the value the save transaction reports, so a failed save leaves
                // cityListIsSaved false and this call opens no screen.
                cityListIsSaved = tenantRepository.saveCityAndContactListTransaction(cityList)
                checkDataIsLoaded()
            } else if (cityListResult is RequestResult.Warning) {
                // Only the NEED_UPDATE_APP_VERSION warning reaches the view, as a store page
                // prompt; other warnings and errors set no flag.
                if (cityListResult.info == "NEED_UPDATE_APP_VERSION")
                    onOldVersionException()
            } else if (cityListResult is RequestResult.Error) {
                cityListResult.throwable.printStackTrace()
            }

            // Requested even when the city list failed, so settings can still be cached.
            val settingsResult = tenantRepository.getSettingsRequest(profile)

            if (settingsResult is RequestResult.Success) {
                // A missing settings body is skipped, but settingsIsLoaded is still set because
                // the request itself succeeded.
                settingsResult.data.result?.settings?.let {
                    SettingsMapper(preferencesHelper, profileRepository, tenantRepository).responseToCached(it)
                }
                settingsIsLoaded = true
                checkDataIsLoaded()
            } else if (settingsResult is RequestResult.Warning) {
                if (settingsResult.info == "NEED_UPDATE_APP_VERSION") {
                    onOldVersionException()
                }
            } else if (settingsResult is RequestResult.Error) {
                settingsResult.throwable.printStackTrace()
            }

            // Sent after both loads, whatever their outcome.
            profileRepository.pingRequest(profile)
        }
    }

    fun updatePushTokenRequest(token: String) {
        // Returns without sending when there is no profile, when the token is empty or when the
        // sent flag is already set.
        val profile = profile ?: return

        if (!preferencesHelper.isPrefEnabled("is_token_send_to_server") && token.isNotEmpty() ) {
            presenterScope.launch(Dispatchers.IO) {

                // The flag is set before the request so a second call does not send again; a
                // failed request clears it, so a later launch retries.
                preferencesHelper.setPref("is_token_send_to_server", true)

                // Without a usable city id, the first cached tenant city is used; for example,
                // cityId "0" with cached cities [A, B] sends A's id. With no cached cities, the
                // "0" or empty id is sent as it is.
                val cityId = if (profile.cityId == "0" || profile.cityId.isEmpty()) {
                    val cityList = tenantRepository.getTenantCityListAsync()
                    if (cityList.isNotEmpty())
                        cityList[0].cityId
                    else
                        profile.cityId
                } else {
                    profile.cityId
                }

                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
                val androidUuid = preferencesHelper.getText("android_uuid")

                val pushTokenResult = tenantRepository.updatePushTokenRequest(
                    profile,
                    cityId,
                    deviceName,
                    "Google",
                    token,
                    androidUuid
                )

                // Success keeps the sent flag set; a Warning or an Error clears it and reports to
                // Crashlytics.
                if (pushTokenResult is RequestResult.Success) {
                } else if (pushTokenResult is RequestResult.Warning) {
                    preferencesHelper.setPref("is_token_send_to_server", false)
                    FirebaseCrashlytics.getInstance().log(pushTokenResult.info)
                } else if (pushTokenResult is RequestResult.Error) {
                    preferencesHelper.setPref("is_token_send_to_server", false)
                    pushTokenResult.throwable.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(pushTokenResult.throwable)
                }
            }
        }
    }

    /**
     * Called after each of the two loads; only the call that finds both flags set opens the next
     * screen. The flags are read where the loads set them (the default of isLoaded), in call order,
     * so a first call that runs late on Main does not open the screen a second time. It runs on
     * Main so viewState is touched on the UI thread.
     */
    private fun checkDataIsLoaded(isLoaded: Boolean = settingsIsLoaded && cityListIsSaved) = presenterScope.launch(Dispatchers.Main) {
        // The stored token is sent as soon as the city list is saved, even before settings load;
        // the sent flag in updatePushTokenRequest stops the second call from sending again.
        if (checkTokenExist() && cityListIsSaved) {
            updatePushTokenRequest(preferencesHelper.getText("device_token"))
        }

        if (isLoaded) {
            viewState.nextActivity()
        }
    }

    /**
     * Deletes the cached cart, catalog, provider and remainder data on its own IO coroutine, whose
     * Job startRequests does not wait for.
     */
    private fun clearShopData() = presenterScope.launch(Dispatchers.IO) {
        shopRepository.deleteCartList()
        shopRepository.deleteSectionList()
        shopRepository.deleteProductList()
        shopRepository.deleteProductTypeList()
        shopRepository.deleteProductAdditiveList()
        shopRepository.deleteProviderList()
        shopRepository.deleteSpecializationList()
        shopRepository.deleteProviderAddressList()
        shopRepository.deleteProductRemaindersList()
    }

    private fun getClientBalance() = presenterScope.launch(Dispatchers.IO) {
        // Uses the profile stored in the repository rather than the field, and passes null as the
        // second argument both to the request and to the result handler.
        val profile = profileRepository.getProfile()

        val result = profileRepository.getClientBalance(profile, null)

        if (result is RequestResult.Success) {
            profileRepository.handleBalanceResult(profile, null, result.data)
        } else if (result is RequestResult.Warning) {
            FirebaseCrashlytics.getInstance().log(result.info)
        } else if (result is RequestResult.Error) {
            result.throwable.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(result.throwable)
        }
    }

    /**
     * Checks are made in order: login when unauthorized clients are disabled and the profile is
     * not authorized; then profile filling when filling is required, the profile is authorized and
     * a required field is empty; otherwise the main screen with an order status check.
     */
    fun prepareNextActivity(context: Context): Intent {

        val disconnectUnauthorizedClient = preferencesHelper.isPrefEnabled("DISABLE_UNAUTHORIZED_CLIENT")

        // A null profile counts as not authorized here.
        if (disconnectUnauthorizedClient && !(profile?.authorized ?: false)) {
            return Intent(context, LoginActivity::class.java)
                .putExtra("arg_allow_back_action", false)
        }

        val requiredFields = getRequiredFieldList()
        val nameRequired = requiredFields.contains("name")
        val surnameRequired = requiredFields.contains("last_name")
        val emailRequired = requiredFields.contains("email")

        val authorized: Boolean
        val anyRequiredFieldIsEmpty: Boolean

        // A null profile is treated as unauthorized with empty fields, so it can never reach the
        // profile filling branch.
        profile.let { profile ->

            if (profile == null) {
                authorized = false
                anyRequiredFieldIsEmpty = true
            } else {
                authorized = profile.authorized
                // A field counts only if it is listed as required; for example, an empty email
                // with required fields [name] gives false.
                anyRequiredFieldIsEmpty =
                    (TextUtils.isEmpty(profile.name) && nameRequired)
                            || (TextUtils.isEmpty(profile.surname) && surnameRequired)
                            || (TextUtils.isEmpty(profile.email) && emailRequired)
            }
        }

        return if (
            preferencesHelper.isPrefEnabled("REQUIRE_FILING_PROFILE")
            && authorized
            && anyRequiredFieldIsEmpty
        ) {

            // The isTasi build opens ProfileFillingActivity with no extras; other builds open
            // ProfileActivity with the two extras below.
            if (AppParams.isTasi) {
                Intent(context, ProfileFillingActivity::class.java)
            } else {
                Intent(context, ProfileActivity::class.java)
                    .putExtra("arg_filing_required", true)
                    .putExtra("arg_is_back_to_main", true)
            }

        } else {
            BusinessUtils.getMainScreenIntent(context)
                .putExtra("arg_checking_order_status_required", true)
        }
    }

    // The stored value is a bracketed, comma-separated list of field names
    private fun getRequiredFieldList(): Array<String> {
        // Drops the first and last characters and splits the rest on commas, so "[name,email]"
        // gives name and email, while "[]" gives one empty string. An empty or one-character value
        // makes substring throw, which yields an empty array.
        val text = preferencesHelper.getText("FILING_PROFILE_FIELDS")
        return try {
            text
                .substring(1, text.length - 1)
                .split(",")
                .toTypedArray()
        } catch (e: StringIndexOutOfBoundsException) {
            arrayOf()
        }
    }

    /**
     * Switches to Main before touching viewState, because the version warnings are handled on the
     * IO coroutine.
     */
    private fun onOldVersionException() = presenterScope.launch(Dispatchers.Main){
        viewState.openPlayStorePage()
    }
}
