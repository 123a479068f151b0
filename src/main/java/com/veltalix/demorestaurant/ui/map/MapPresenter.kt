/*
 * Drives the map screen that picks an order address: init loads the profile, order and city on the
 * IO dispatcher and then shows the map, and prepareProviderInfo loads the provider and its
 * addresses. A tapped point goes through requestReverse, which geocodes it and passes the result
 * to prepareAddress. prepareAddress stamps the address with the order and position, stores it as
 * targetAddress and shows it. When a provider is set, it also checks the point against the
 * provider's delivery polygons. saveAddress writes targetAddress to the order repository.
 */
package com.veltalix.demorestaurant.ui.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddressPolygon
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.geo.ReverseItem
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.polygon.Point
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

class MapPresenter(
    val context: Context,
    private val geoRepository: GeoRepository,
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    val reverseAddressToAddressMapper: ReverseAddressToAddressMapper
) : MvpPresenter<MapView>() {

    var index = 0
    var orderId: Long = 0
    var providerId: String? = null
    /**
     * Placeholder shown until the first reverse lookup replaces it; saveAddress before then stores
     * this placeholder.
     */
    var targetAddress: Address = Address(true, "FAKE", context.getString(R.string.locating))
    var city: City? = null
    private var order: Order? = null
    private var profile: Profile? = null
    private var provider: Provider? = null
    /**
     * Holds ProviderAddress items; handleLocationMarker casts each element to that type.
     */
    var providerAddressList: List<IHasId> = mutableListOf()


    /**
     * Fields are set inside the coroutine, so other calls see the new values only after it runs; a
     * null profile leaves every field unchanged and the map is not shown.
     */
    fun init(index: Int, orderId: Long, providerId: String?) {
        presenterScope.launch(Dispatchers.IO) {
            val profile = profileRepository.getProfileAsync() ?: return@launch

            this@MapPresenter.index = index
            this@MapPresenter.profile = profile
            this@MapPresenter.orderId = orderId
            this@MapPresenter.providerId = providerId
            this@MapPresenter.order = orderRepository.getOrder(orderId)
            this@MapPresenter.city = tenantRepository.getCity(profile.cityId)

            withContext(Dispatchers.Main) {
                viewState.showMap(profile.map)
            }
        }
    }


    /**
     * Returns early if init has not yet stored a providerId or the provider lookup yields null.
     */
    fun prepareProviderInfo() {
        presenterScope.launch(Dispatchers.IO) {

            val providerId = this@MapPresenter.providerId ?: return@launch
            val provider: Provider = shopRepository.getProvider(providerId) ?: return@launch
            this@MapPresenter.provider = provider
            this@MapPresenter.providerAddressList = shopRepository.getProviderAddressList(providerId).toMutableList()

            withContext(Dispatchers.Main) {
                viewState.showProviderInfo(provider, providerAddressList, "delivery")
            }
        }
    }


    /**
     * Needs init to have loaded the profile first, because it is dereferenced with !! here.
     */
    fun requestReverse(latLng: LatLng) {

        val gpsAddress = context.getString(R.string.address_not_found)

        geoRepository.getReverseRequest(profile!!, latLng, "1", object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {}
            override fun onPostExecute() {}

            override fun onSuccess(list: List<Any>) {
                handleReverse(list)
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                val address = Address()
                address.label = gpsAddress
                address.street = gpsAddress
                address.isGps = true
                address.city = ""
                address.lat = "${latLng.latitude}"
                address.lon = "${latLng.longitude}"

                prepareAddress(address, false)
            }

            // If any element is not a ReverseItem, the default Address is kept; an empty list
            // marks it as GPS so the not-found labels apply.
            private fun handleReverse(list: List<Any>) {
                var address = Address()
                val reverseList = list
                        .takeIf { it.all { it is ReverseItem } }

                if (reverseList != null) {
                    if (reverseList.isNotEmpty()) {
                        address = reverseAddressToAddressMapper.responseToCached((reverseList[0] as ReverseItem).address)
                        address.refinement = (reverseList[0] as ReverseItem).type
                    } else {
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

                // prepareAddress computes the hash again after the coordinates below are set, and
                // that value replaces this one.
                address.hash = HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)
                // The tapped coordinates replace the geocoder's, so the marker check uses the
                // exact point the user chose.
                address.lat = "${latLng.latitude}"
                address.lon = "${latLng.longitude}"
                val isTargetAddressTaxi = false
                prepareAddress(address, isTargetAddressTaxi)
            }
        })
    }


    /**
     * Provider addresses are checked in list order, and the first polygon containing the point
     * decides the message. With no match, the text is the last message set: the hardcoded default,
     * or the not-in-zone text if a delivery address had no polygons.
     */
    private fun handleLocationMarker(location: LatLng) {

        var isInPolygon = false
        var text = "На данный адрес доставки пока нет"

        for (item in providerAddressList) {
            item as ProviderAddress

            // Addresses whose deliveryType list lacks "delivery" cannot serve this point and are
            // skipped.
            if (!CollectionHelper.convertStringToList(item.deliveryType).contains("delivery")) continue

            if (item.polygons.isEmpty()) {
                text = context.getString(R.string.address_is_not_in_delivery_zone)
                continue
            }

            val polygon: ProviderAddressPolygon = item.polygons.find { polygon ->
                PolygonUtils.isLocationExistInPolygon(Point.fromLatLng(location), polygon.polygon)
            } ?: continue

            text = context.getString(R.string.dialog_polygon_selection_marker_text_hour, polygon.deliveryTime.toString())
            isInPolygon = true
            break
        }

        viewState.showMarkerText(text)
        viewState.showMarkerState(isInPolygon)
    }


    /**
     * isFake only sets useType to FAKE or REVERSE; both callers pass false.
     */
    fun prepareAddress(address: Address, isFake: Boolean) {
        address.orderId = orderId
        address.position = index
        address.useType = if (isFake) "FAKE" else "REVERSE"
        address.hash = HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)

        this.targetAddress = address

        viewState.showAddress(address)

        // Empty addresses and screens opened without a provider show the address but leave the
        // marker text and state unchanged.
        if (address.isAddressEmpty()) return
        if (providerId == null) return
        handleLocationMarker(address.location)

    }


    /**
     * For position 0, the order's existing first address is deleted before inserting, so the order
     * keeps a single first address.
     */
    fun saveAddress(): Address {

        getFirstAddressAndDeleteInBaseSuspend()
        orderRepository.insertAddress(targetAddress)
        return targetAddress
    }


    private fun getFirstAddressAndDeleteInBaseSuspend() {
        // Only the first slot is replaced; other positions are inserted alongside existing rows.
        if (index != 0) return
        val firstAddress = orderRepository.getFirstAddress(orderId) ?: return
        orderRepository.deleteAddress(firstAddress)
    }

}
