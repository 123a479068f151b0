/*
 * Suspends to store the profile first, then builds a DetectCity from the tenant's city list.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.util.DetectCity

suspend fun MainProviderPresenter.initDetectCity() {
    profile = profileRepository.getProfile()
    val tenantCityList = tenantRepository.getTenantCityListAsync()
    detectCity = DetectCity(tenantCityList)
}
