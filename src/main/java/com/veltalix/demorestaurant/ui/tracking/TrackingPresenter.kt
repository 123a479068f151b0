/*
 * Moxy presenter that caches the profile in init, which must run before profile is read, and
 * pushes the profile's map value to TrackingView when checkMapIsNeeded allows it.
 */
package com.veltalix.demorestaurant.ui.tracking

import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class TrackingPresenter(
    private val profileRepository: ProfileRepository,
    private val preferencesHelper: PreferencesHelper,
) : MvpPresenter<TrackingView>() {

    lateinit var profile: Profile

    fun init()
    {
        profile = profileRepository.getProfile()
    }

    // Shop orders show the map only when the courier display preference is on
    fun checkMapIsNeeded(orderType: String) {
        val isShowCourierOnMap = preferencesHelper.isPrefEnabled("PREF_SHOW_COURIER_ON_THE_MAP")
        // Example: a SHOP order with the preference off sends nothing; any other type, or SHOP
        // with it on, calls showMap.
        if (orderType != "SHOP" || isShowCourierOnMap) {
            viewState.showMap(profileRepository.getProfile().map)
        }
    }
}
