package com.veltalix.demorestaurant.ui.login

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.DetectCity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Presenter of the login activity: holds the stored profile and sets its city from the device
 * location before the phone is sent.
 */
class LoginPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository
) : MvpPresenter<LoginView>() {

    /**
     * Set in onFirstViewAttach and replaced after fillCity; reading it before the first attach
     * throws.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.initVars(profile)
    }

    /**
     * Sets the profile's city to the tenant city whose area holds [location]. Without a location,
     * or outside every area, a profile that has no city yet gets the first tenant city.
     */
    fun fillCity(location: LatLng?) {
        presenterScope.launch {
            viewState.showScreenState(ScreenState.Loading)
            // The repository and tenant list are read on the IO dispatcher; the view is touched
            // only back in presenterScope.
            val profile = withContext(Dispatchers.IO) {
                val profile = profileRepository.getProfile()
                val detectCity = DetectCity(tenantRepository.getTenantCityListAsync())
                val city = location?.let { detectCity.getCity(it) }
                    ?: detectCity.getFirstCity().takeIf { profile.cityId.isEmpty() || profile.cityId == "0" }
                city?.let {
                    profile.cityId = it.cityId
                    profile.balanceCurrency = it.currency
                    profileRepository.setProfileCityData(profile.id, it.cityId, it.currency)
                }
                profile
            }
            // The field is set before initVars so the presenter and the view hold the same
            // profile.
            this@LoginPresenter.profile = profile
            viewState.initVars(profile)
            viewState.showScreenState(ScreenState.Success())
        }
    }
}
