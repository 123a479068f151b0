/*
 * Drives the settings screen: it loads the stored profile, applies theme changes and switches
 * tenant credentials after checking them against the server. getTenantCityRequest asks for the
 * tenant's city list, using a copy of the profile read from storage that carries the new
 * credentials. Only a non-empty list makes it replace the cached cities, write the credentials
 * into the held profile, clear account data and then fetch settings for the new tenant. Network
 * and storage work runs in presenterScope on the IO dispatcher, and view calls are switched to the
 * main dispatcher.
 */
package com.veltalix.demorestaurant.ui.other.settings

import android.content.Context

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.tenant.SettingsResponse
import com.veltalix.demorestaurant.data.network.response.tenant.TenantCityResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.TenantCityToCityMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.SettingsMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.ErrorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class SettingsPresenter(
    val context: Context,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    private val preferencesHelper: PreferencesHelper,
    private val tenantCityToCityMapper: TenantCityToCityMapper
) : MvpPresenter<SettingsView>() {

    /**
     * Set by init or updateProfile; because it is lateinit, updateProfileTheme or a successful
     * tenant switch throws if neither has run yet.
     */
    lateinit var profile: Profile

    fun init() {
        profile = profileRepository.getProfile()
        viewState.initVars()
    }

    /**
     * Persists the given profile and then makes it the held one, so later theme changes and tenant
     * switches modify this same object.
     */
    fun updateProfile(profile: Profile) {
        profileRepository.updateProfile(profile)
        this.profile = profile
    }

    /**
     * Changes the held profile in memory but stores only the theme for its id, leaving the rest of
     * the stored profile as it was.
     */
    fun updateProfileTheme(theme: Int) {
        profile.themeId = theme
        profileRepository.setProfileTheme(profile.id, theme)
    }

    fun getTenantCityRequest(tenantId: String, apiKey: String, appId: String) {
        // A copy read from storage, so the presenter's profile keeps its credentials until the
        // server accepts the new ones.
        val newProfile = profileRepository.getProfile()
        newProfile.tenantId = tenantId
        newProfile.apiKey = apiKey
        newProfile.appId = appId

        presenterScope.launch(Dispatchers.IO) {
            val tenantCityRequestResult = tenantRepository.getTenantCity(newProfile)
            when (tenantCityRequestResult) {
                is RequestResult.Success -> {
                    val tenantCityResult =
                        tenantCityRequestResult.data as TenantCityResult

                    val cityListResponse = tenantCityResult.result?.cityList

                    // A missing or empty list leaves the cache and credentials untouched and
                    // reports Success(0); a non-empty list ends with Success(1), which is sent
                    // from logout.
                    if (cityListResponse.isNullOrEmpty()) {
                        withContext(Dispatchers.Main) {
                            viewState.showScreenState(ScreenState.Success(0))
                        }
                    } else {
                        // Replace the cached cities with the received ones
                        tenantRepository.deleteCityList()

                        // Deleting first means the cache holds only the cities received for the
                        // new tenant.
                        tenantRepository.saveCityList(tenantCityToCityMapper.responseToCachedList(
                            CollectionHelper.filterListItemClass(
                                cityListResponse
                            )
                        ))

                        // The credentials reach the held profile only after the server has
                        // returned cities, and updateProfile then persists them.
                        profile.tenantId = tenantId
                        profile.apiKey = apiKey
                        profile.appId = appId
                        updateProfile(profile)

                        // logout and getSettings each launch their own coroutine and neither is
                        // awaited, so clearing data, fetching settings and the Success(1) report
                        // are not ordered against each other.
                        logout()

                        getSettings(profile)
                    }
                }
                is RequestResult.Warning -> {
                    // Warning results are shown with a localized description; like logout, this
                    // call is switched to the main thread.
                    withContext(Dispatchers.Main) {
                        viewState.showScreenState(
                            ScreenState.Warning(
                                context.getString(
                                    ErrorUtils.getErrorDescription(
                                        tenantCityRequestResult.info
                                    )
                                )
                            )
                        )
                    }
                }
                is RequestResult.Error -> {
                    // The error is printed as a stack trace and shown as an error state with no
                    // message.
                    tenantCityRequestResult.throwable.printStackTrace()
                    withContext(Dispatchers.Main) {
                        viewState.showScreenState(ScreenState.Error())
                    }
                }
            }
        }
    }

    /**
     * Reads the city id from a fresh storage profile rather than from the held one.
     */
    fun getCurrentCity() = tenantRepository.getCity(profileRepository.getProfile().cityId)

    /**
     * A missing app configuration or city list counts as 0.
     */
    fun getCitiesCount() = tenantRepository.getAppConfiguration()?.cityList.orEmpty().size

    /**
     * Only a success carrying settings writes them to storage through SettingsMapper; a missing
     * result, a warning or an error is ignored, and the view is not told.
     */
    private fun getSettings(profile: Profile) {
        presenterScope.launch(Dispatchers.IO) {
            val settingsRequestResult = tenantRepository.getSettingsRequest(profile)

            when (settingsRequestResult) {
                is RequestResult.Success -> {
                    ((settingsRequestResult.data as SettingsResponse).result)?.settings?.let {
                        SettingsMapper(
                            preferencesHelper,
                            profileRepository,
                            tenantRepository
                        )
                            .responseToCached(it)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Clears the profile, payment, tariff and car model data on the IO dispatcher, then reports
     * Success(1) on the main thread.
     */
    private fun logout(): Job {
        return presenterScope.launch(Dispatchers.IO) {

            profileRepository.resetProfile(false)
            profileRepository.deletePaymentList()

            tenantRepository.deleteTariffList()
            tenantRepository.deleteCarModels()

            withContext(Dispatchers.Main) {
                viewState.showScreenState(ScreenState.Success(1))
            }
        }
    }
}
