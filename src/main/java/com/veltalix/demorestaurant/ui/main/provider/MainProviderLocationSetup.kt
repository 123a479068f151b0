/*
 * Picks the city for the main screen and loads that city's contacts. It may then restore a saved
 * default address as the order's delivery address. It then applies the app configuration for that
 * city: provider, tariff, and the profile's city and currency. Last, it sends requests for
 * providers, specializations and content blocks. Calls that touch the view switch to the main
 * dispatcher, and every other step runs in the caller's coroutine context. locationSetup runs the
 * whole step with isGpsAddress set to false and can then stop the LocationService.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.createLatLngFromString
import android.content.Intent
import com.veltalix.demorestaurant.services.LocationService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("ClassName")
private class MainProviderLocationSetup(
        private val presenter: MainProviderPresenter,
        private val latLng: LatLng?,
        private val isCityFound: Ref.BooleanRef,
        private val isGpsAddress: Boolean
) {

    suspend operator fun invoke() {
        // The detector is rebuilt from the tenant's city list only when its list is empty, so
        // later calls reuse the list already loaded.
        if (presenter.detectCity.isCityListEmpty()) {
            presenter.detectCity = DetectCity(presenter.tenantRepository.getTenantCityList())
        }

        var city: City? = null
        // With a location, the city detectCity matches to it is used; without one, the presenter's
        // current city is used; in both branches the first known city is the fallback.
        if (latLng != null) {
            city = presenter.detectCity.getCity(latLng)
            if (city == null) {
                city = presenter.detectCity.getFirstCity()
            }
        } else {
            city = presenter.getCurrentCity()

            if (city == null) {
                city = presenter.detectCity.getFirstCity()
            }
        }

        // At least one lookup must yield a city here, because the !! throws when every branch
        // returned null.
        city!!.contactList = presenter.tenantRepository.getCityContacts(city.cityId)

        val isDefaultCity = city.cityId == presenter.preferencesHelper
            .getText("PREF_DEFAULT_CITY_ID")
        val isLatExists = presenter.preferencesHelper
            .getText("PREF_DEFAULT_LAT").isNotEmpty()

        // The saved default address is used only when it belongs to the detected city
        val isDefaultAddressValid = presenter.preferencesHelper.isPrefEnabled(
            "PREF_DEFAULT_ADDRESS_IS_FILLED") && isDefaultCity && isLatExists

        // For example, if the stored default city id equals this city's id, a latitude is saved
        // and the filled flag is on, the saved coordinates are used; if the city differs, the
        // city's own location is used.
        val cityLatLng = if (!isDefaultAddressValid) city.location
        else createLatLngFromString(presenter.preferencesHelper.getText("PREF_DEFAULT_LAT"),
                presenter.preferencesHelper.getText("PREF_DEFAULT_LON"))

        if (isDefaultAddressValid) {
            val address = Address(cityLatLng)
            address.position = 0
            address.orderId = presenter.order.id
            address.useType = "REVERSE"
            address.label = presenter.preferencesHelper.getText("PREF_DEFAULT_ADDRESS_LABEL")
            // It replaces the order's address: the order keeps one delivery address, the last one set
            presenter.orderRepository.deleteAddressList(presenter.order.id)
            presenter.orderRepository.insertAddress(address)
            // showDeliveryAddress touches the view, so it runs on the main dispatcher.
            withContext(Dispatchers.Main) {
                presenter.showDeliveryAddress(address)
            }
            presenter.selectedAddress = address
        }

        // Without a configuration, nothing after the address step runs and isCityFound keeps its
        // earlier value.
        val config = presenter.tenantRepository.getAppConfiguration() ?: return

        // Nothing more to set up when the city is not configured for the app
        val currentCity = config.cityList.firstOrNull { it.cityId == city.cityId } ?: return

        // isCityFound is set only after the city is found in the configuration; each earlier
        // return leaves it unset.
        isCityFound.element = true
        presenter.currentCity = city
        presenter.providerId = currentCity.providerId

        val tariffId = currentCity.tariffId
        // When tariffId is null, the presenter and the order keep their previous tariff.
        if (tariffId != null) {
            presenter.tariffId = tariffId
            presenter.order.tariffId = tariffId
            presenter.orderRepository.setOrderTariff(presenter.order.id, tariffId)
        }

        // The profile is updated in memory and in the repository with the same values.
        presenter.profile.cityId = city.cityId
        presenter.profile.balanceCurrency = city.currency
        presenter.profileRepository.setProfileCityData(presenter.profile.id,
                presenter.profile.cityId, presenter.profile.balanceCurrency)

        presenter.getTariffListRequest()

        // The supplied location is preferred; without one, the city's location is used.
        val currentLatLng = latLng ?: city.location

        // When the city has a provider, the provider list is requested directly. Otherwise the
        // reverse request gets a flag that is true when the saved default address was not applied,
        // specializations are set up, and providers are requested for an Address at that point.
        if (presenter.providerId != null) {
            presenter.requestProviderList(currentLatLng, city, isGpsAddress)
        } else {
            presenter.requestReverse(currentLatLng, isGpsAddress, !isDefaultAddressValid)

            withContext(Dispatchers.Main) {
                presenter.configureSpecialization()
            }

            presenter.requestSpecializationList()
            presenter.requestProviderList(null, null, Address(currentLatLng))
        }

        // Block types other than the three listed are ignored, and a type listed twice sends its
        // request twice.
        for (block in config.blockList) {
            when (block.type) {
                "stories" -> presenter.getStoryListRequest()
                "news" -> presenter.requestNewsList()
                "promo" -> presenter.requestPromoList()
            }
        }

        // The contact button is updated last, on the main dispatcher, for the city chosen above.
        withContext(Dispatchers.Main) {
            presenter.updateContactButton(city)
        }
    }
}

/**
 * Sets the screen up for a location, or for the current city without one; the location service
 * is stopped afterwards when the caller no longer needs device locations.
 */
suspend fun MainProviderPresenter.locationSetup(latLng: LatLng?, andStopLocationService: Boolean) {
    MainProviderLocationSetup(this, latLng, Ref.BooleanRef(), false)()
    // The service is stopped only after the setup has finished, because invoke suspends until its
    // last step.
    if (andStopLocationService) {
        context.stopService(Intent(context, LocationService::class.java))
    }
}
