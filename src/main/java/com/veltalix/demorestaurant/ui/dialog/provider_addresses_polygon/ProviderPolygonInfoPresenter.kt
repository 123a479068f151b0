/*
 * Backs a map dialog that shows one provider's delivery areas and reacts to points the user picks.
 * prepareProviderInfo loads the provider, its addresses and each address's polygons on the IO
 * dispatcher, then passes them to the view on the main thread. handleLocationMarker and
 * checkIfAddressExistInPolygon test a location only against polygons of addresses whose delivery
 * types include selectedDeliveryType, while getProviderAddressDeliveryTimeText tests all
 * addresses. requestReverse turns a tapped point into an Address, stores it in selectedAddress and
 * then calls handleReverse. refreshProfile must run before any method that reads profile, and
 * prepareProviderInfo must finish before provider is read.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_addresses_polygon

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.geo.ReverseItem
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import com.veltalix.demorestaurant.util.polygon.Point as PolygonPoint

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class ProviderPolygonInfoPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val shopRepository: ShopRepository,
    private val geoRepository: GeoRepository,
    private val tenantRepository: TenantRepository,
    private val reverseAddressToAddressMapper: ReverseAddressToAddressMapper,
    private val providerId: String
) : MvpPresenter<ProviderPolygonInfoView>() {

    /**
     * Set only by refreshProfile; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    var screenState: Int = 0

    /**
     * Assigned from the IO coroutine in prepareProviderInfo; getProviderLogo reads it.
     */
    lateinit var provider: Provider
    /**
     * Declared as IHasId, but every use casts elements to ProviderAddress, so any other element
     * type throws ClassCastException.
     */
    var addressList: MutableList<IHasId> = mutableListOf()

    /**
     * Distinct union of the delivery types of all loaded addresses.
     */
    var availableReceiveTypeList: List<String> = emptyList()

    /**
     * Filter for the polygon checks: an address is tested only when its parsed delivery type list
     * contains this value.
     */
    var selectedDeliveryType: String = ""

    /**
     * Written by both requestReverse callbacks just before the view is told to handle the result.
     */
    var selectedAddress: BaseAddress? = null
    var currentAddress: BaseAddress? = null

    fun prepareProviderInfo() {
        // Repository reads run on IO, and view calls are switched back to Main below.
        presenterScope.launch(Dispatchers.IO) {
            // A missing provider ends the coroutine rather than showing an empty dialog.
            val provider = shopRepository.getProvider(providerId)
                ?: return@launch
            this@ProviderPolygonInfoPresenter.provider = provider


            // Addresses are appended to the existing list rather than replacing it.
            this@ProviderPolygonInfoPresenter.addressList.addAll(shopRepository.getProviderAddressList(providerId))

            val list = mutableListOf<String>()
            // For each address, this collects its parsed delivery types, attaches its polygons and
            // clears its checked flag.
            addressList.forEach { providerAddress ->
                providerAddress as ProviderAddress
                list.addAll(
                    CollectionHelper.convertStringToList(
                        providerAddress.deliveryType
                    )
                )

                providerAddress.polygons =
                    shopRepository.getProviderAddressPolygonList(providerAddress.addressId)

                providerAddress.isChecked = false
            }

            // For example, parsed lists [courier, pickup] and [courier] give [courier, pickup].
            availableReceiveTypeList = list.distinct()

            // viewState is called on the main thread.
            withContext(Dispatchers.Main) {
                viewState.showProviderInfo(provider, addressList)
            }
        }
    }

    /**
     * Only clears the flags and does not notify the view.
     */
    fun resetSelectedPairList() {
        addressList.forEach { providerAddress ->
            providerAddress as ProviderAddress
            providerAddress.isChecked = false
        }
    }

    fun requestReverse(latLng: LatLng) {
        // Fallback text used by both callbacks when no address can be built.
        val gpsAddress = context.getString(R.string.address_not_found)

        geoRepository.getReverseRequest(profile, latLng
            , "1"
            , object : RequestCallbackListener {
                override fun onSuccess(list: List<Any>) {
                    var address = Address()
                    // Only a list made entirely of reverse items is used
                    val reverseItemList = list.takeIf { items -> items.all { it is ReverseItem } }

                    if (reverseItemList != null) {
                        // Only the first reverse item is used, and its type becomes the
                        // refinement.
                        if (list.isNotEmpty()) {
                            address = reverseAddressToAddressMapper.responseToCached(
                                (reverseItemList[0] as ReverseItem).address
                            )
                            address.refinement =
                                (reverseItemList[0] as ReverseItem).type
                        } else {
                            // An empty result is marked as GPS so that it gets the fallback text
                            // below.
                            address.isGps = true
                        }
                    }

                    if (address.isGps) {
                        address.label = gpsAddress
                        address.street = gpsAddress
                        address.city = ""
                    } else if (address.label.isEmpty() && address.refinement != "public_place") {
                        address.label = context.getString(R.string.address_by_gps)
                    }

                    // The hash is taken before lat and lon are set from latLng, so it covers
                    // whatever coordinates the mapper or a new Address held.
                    address.hash =
                        HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)

                    // The tapped coordinates replace any that came from the geocoder.
                    address.lat = latLng.latitude.toString()
                    address.lon = latLng.longitude.toString()

                    selectedAddress = address
                    viewState.handleReverse()
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()

                    // On error, a placeholder address is built. Its coordinates are set before
                    // hashing, so here the hash includes the tapped point.
                    val address = Address()

                    address.label = gpsAddress
                    address.street = gpsAddress
                    address.lat = latLng.latitude.toString()
                    address.lon = latLng.longitude.toString()
                    address.city = ""
                    address.useType = "REVERSE"
                    address.hash =
                        HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)

                    selectedAddress = address
                    viewState.handleReverse()
                }

                override fun onPreExecute(disposable: Disposable) {}

                override fun onPostExecute() {}

            })
    }

    /**
     * Returns true only when targetAddress is an Address whose location lies in a polygon of an
     * address that matches selectedDeliveryType. Any other Point always gives false.
     */
    fun checkIfAddressExistInPolygon(targetAddress: Point): Boolean {
        var addressId: String? = null

        if (targetAddress is Address) {
            addressList.firstOrNull { providerAddress ->
                providerAddress as ProviderAddress
                if (CollectionHelper.convertStringToList(providerAddress.deliveryType)
                        .contains(selectedDeliveryType)
                ) {
                    providerAddress.polygons.forEach { polygon ->
                        if (PolygonUtils.isLocationExistInPolygon(
                                PolygonPoint.fromLatLng(targetAddress.location),
                                polygon.polygon
                            )
                        ) {
                            addressId = providerAddress.addressId
                            // The labelled return leaves the forEach and ends the search with the
                            // first match.
                            return@firstOrNull true
                        }
                    }
                }

                return@firstOrNull false
            }
        }

        return addressId != null
    }

    /**
     * Ignores selectedDeliveryType. The first polygon in list order that contains the location
     * supplies the delivery-time text, and the courier string is used when no polygon matches.
     */
    fun getProviderAddressDeliveryTimeText(location: LatLng): String {
        addressList.forEach { addr ->
            (addr as ProviderAddress).polygons.forEach { polygon ->
                if (PolygonUtils.isLocationExistInPolygon(
                        PolygonPoint.fromLatLng(location),
                        polygon.polygon
                    )
                ) {
                    return context.getString(
                        R.string.dialog_polygon_selection_marker_text_hour,
                        polygon.deliveryTime.toString()
                    )
                }
            }
        }

        return context.getString(R.string.shop_type_courier)
    }

    /**
     * Starts with a fixed message saying there is no delivery to this point, which is longer when
     * the profile is not authorized. The first matching polygon replaces it with its delivery
     * time.
     */
    fun handleLocationMarker(location: LatLng) {
        var text: String = if (profile.authorized)
            "На данный адрес доставки пока нет"
        else
            "На данный адрес доставки пока нет,\nзарегистрируйтесь и мы сообщим как только\nначнем."

        var isExist: Boolean = false

        addressList.firstOrNull { providerAddress ->
            providerAddress as ProviderAddress
            if (CollectionHelper.convertStringToList(providerAddress.deliveryType)
                    .contains(selectedDeliveryType)
            ) {
                providerAddress.polygons.forEach { polygon ->
                    if (PolygonUtils.isLocationExistInPolygon(
                            PolygonPoint.fromLatLng(location),
                            polygon.polygon
                        )
                    ) {

                        text = context.getString(
                            R.string.dialog_polygon_selection_marker_text_hour,
                            polygon.deliveryTime.toString()
                        )
                        isExist = true

                        return@firstOrNull true
                    }
                }
            }

            return@firstOrNull false
        }

        // Both calls happen on every invocation, with either the default message and false or the
        // delivery time and true.
        viewState.showMarkerText(text)
        viewState.showMarkerState(isExist)
    }

    /**
     * Requires prepareProviderInfo to have assigned provider.
     */
    fun getProviderLogo() = provider.logo

    /**
     * Requires refreshProfile to have run.
     */
    fun getCity() = tenantRepository.getCity(profile.cityId)

    fun getWorkingHours(address: ProviderAddress) = shopRepository.getWorkingHours(address)

    fun getProviderAddress(addressId: String) = shopRepository.getProviderAddress(addressId)

    /**
     * Replaces the cached profile with the repository's current one, so later reverse requests and
     * marker texts use it.
     */
    fun refreshProfile() {
        profile = profileRepository.getProfile()
    }
}
