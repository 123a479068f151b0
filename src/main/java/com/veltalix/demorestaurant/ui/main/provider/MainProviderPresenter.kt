/*
 * Drives the provider storefront screen through a Moxy view state. It resolves a location to a
 * city with detectCity, then loads the tariff, promos, news, stories, specializations and the
 * provider list for that city. The provider response picks a provider address for the current
 * order (saved, nearest or first) and chooses catalog, sections or aggregator mode. It then
 * reverse-geocodes the point, which can feed handleSelectedAddress and setAddress. The lateinit
 * profile and order fields are read by most methods, so init or resumeScreenSession must have set
 * them first; resumeScreenSession restores or creates the order through checkOrderAndAddress.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.base.Point
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.data.model.shop.CategoryTitle
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.ProductPhoto
import com.veltalix.demorestaurant.data.model.shop.ProductRemainders
import com.veltalix.demorestaurant.data.model.shop.ProductType
import com.veltalix.demorestaurant.data.model.shop.Provider
import com.veltalix.demorestaurant.data.model.shop.Section
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.model.tenant.config.ScreenCity
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.base.BaseMeta
import com.veltalix.demorestaurant.data.network.response.geo.ReverseItem
import com.veltalix.demorestaurant.data.network.response.shop.PropertiesItem
import com.veltalix.demorestaurant.data.network.response.shop.ProviderItem
import com.veltalix.demorestaurant.data.network.response.shop.SectionsItem
import com.veltalix.demorestaurant.data.network.response.shop.SectionsResultItem
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressItemToProviderAddress
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.ProviderItemToProviderMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionPropertiesToPropertyMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SectionWithProductResponseToSectionMapper
import com.veltalix.demorestaurant.data.storage.mappers.shop.catalog.SpecializationItemToSpecializationMapper
import com.veltalix.demorestaurant.data.storage.mappers.tenant.StoryListMapper
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory
import com.veltalix.demorestaurant.util.DetectCity
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.polygon.PolygonUtils
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import timber.log.Timber

class MainProviderPresenter(
        val context: Context,
        val profileRepository: ProfileRepository,
        val shopRepository: ShopRepository,
        val geoRepository: GeoRepository,
        val orderRepository: OrderRepository,
        val tenantRepository: TenantRepository,
        val preferencesHelper: PreferencesHelper,
        val providerItemToProviderMapper: ProviderItemToProviderMapper,
        val reverseAddressToAddressMapper: ReverseAddressToAddressMapper,
        val providerAddressToAddressMapper: ProviderAddressToAddressMapper,
        val sectionResponseToSectionMapper: SectionResponseToSectionMapper,
        val sectionPropertiesToPropertyMapper: SectionPropertiesToPropertyMapper,
        val providerAddressItemToProviderAddress: ProviderAddressItemToProviderAddress,
        val specializationItemToSpecializationMapper: SpecializationItemToSpecializationMapper,
        val sectionWithProductResponseToSectionMapper: SectionWithProductResponseToSectionMapper,
        val storyListMapper: StoryListMapper
        ) : MvpPresenter<MainProviderView>() {

    /**
     * Set by init and by resumeScreenSession. requestReverse, requestNewsList, requestPromoList,
     * getTariffListRequest and the catalog requests read it without a check, so calling them first
     * throws UninitializedPropertyAccessException; setAddress and resumeScreenSession test
     * isInitialized before reading it.
     */
    lateinit var profile: Profile
    /**
     * Assigned by checkOrderAndAddress (active or temp order) and by updateOrder;
     * isOrderInitialized reports whether that has happened. The address, cart and remainder
     * methods read order.id, order.tariffId or order.providerAddressId directly.
     */
    lateinit var order: Order
    /**
     * Filled by getTariffListRequest after a successful request, or by checkOrderAndAddress from
     * the temp order's stored tariff.
     */
    var tariff: Tariff? = null
    var provider: Provider? = null
    var currentCity: City? = null
    /**
     * Comes from the temp order's tariff in checkOrderAndAddress; while it is null,
     * getTariffListRequest returns at once and refreshCartList does nothing.
     */
    var tariffId: String? = null
    /**
     * Null when the stored tariff's providerId is "0". With no provider id, handleSelectedAddress
     * skips provider-address resolution and getNewAddressId returns null for plain Address values.
     */
    var providerId: String? = null
    var selectedCategoryId: String? = null
    var specializationId: String = "0"
    /**
     * In this class it is written only by requestReverse, for GPS-originated lookups; while it is
     * still null, the first GPS result gets shown.
     */
    var currentAddress: BaseAddress? = null
    /**
     * Set by handleSelectedAddress to the nearest provider address, and by checkOrderAndAddress to
     * the address restored for the temp order.
     */
    var selectedAddress: BaseAddress? = null
    /**
     * One of "catalog", "sections" or "aggregator", chosen from the provider's catalogType in
     * requestProviderList; getSpanCount reads it.
     */
    var providerViewMode: String? = null
    /**
     * True when "delivery" is among the delivery types offered at the order's provider address.
     */
    var isAllowDelivery = false
    /**
     * Raised when the profile's city changes between sessions or the user picks an address in
     * another city; getTariffListRequest clears it after a tariff loads.
     */
    var cityIdWasChanged = false

    /**
     * Lets requestProviderList(providerId, specializationId, currentAddress) skip a first-page
     * load while an earlier one is still running.
     */
    var providerListJob: Job? = null

    /**
     * Page 1 clears providerList before loading.
     */
    var providerListPage = 1
    var specializationPage = 1

    /**
     * Every city lookup here (locationSetup and the in-city and different-city checks) goes
     * through this object, which is constructed with an empty list.
     */
    var detectCity = DetectCity(emptyList())

    /**
     * Replaced wholesale by requestPromoList with the server's promo list.
     */
    var bannerList: List<News> = listOf(
            News(true, "fake_promo"),
            News(true, "fake_promo"),
            News(true, "fake_promo")
    )
    /**
     * Shown by requestSpecializationList after requestSpecializationListBody has run.
     */
    var specializationList: MutableList<IHasId> = mutableListOf()
    var providerList: MutableList<Provider> = mutableListOf()
    /**
     * Starts with three Section entries flagged isFake. requestProviderSections or
     * requestProviderItems replace it, and requestProviderItems clears it first.
     */
    var sectionList: MutableList<Section> = mutableListOf(Section(isFake = true), Section(isFake = true), Section(isFake = true))
    /**
     * Holds mixed rows for the product grid: CategoryTitle headers, Product entries and, after an
     * empty filter, a ContentPlug. productListReserved keeps the last unfiltered build so
     * prepareFilteredProductList can restore it.
     */
    var productList: MutableList<IHasId> = mutableListOf()
    var productListReserved: MutableList<IHasId> = mutableListOf()

    /**
     * Replaced by requestNewsList with the server response.
     */
    var newsList: MutableList<IHasId> = mutableListOf(
            News(true, "fake_news"),
            News(true, "fake_news"),
            News(true, "fake_news"),
            News(true, "fake_news"),
            News(true, "fake_news")
    )
    var storyList: MutableList<IHasId> = ArrayList()
    /**
     * Reloaded from the repository by refreshCartList; insertCartItemFromCatalog appends to it.
     */
    var cartList: MutableList<CartItem> = ArrayList()

    /**
     * Returns the Job so a caller can join it before touching profile. The profile is read on
     * Dispatchers.IO and, once withContext returns, handed to the view on the scope's own
     * dispatcher.
     */
    fun init(): Job {

        return presenterScope.launch {
            withContext(Dispatchers.IO){
                profile = profileRepository.getProfile()
            }
            viewState.showProfile(profile)
        }
    }

    /**
     * Reverse-geocodes a point into an Address carrying the order id, position 0 and use type
     * "REVERSE". On failure, the address is built from the profile city's centre and name instead.
     */
    fun requestReverse(latLng: LatLng, isGpsAddress: Boolean, shouldHandleReceivedAddress: Boolean) {
        viewState.showCurrentLocation(latLng)

        // Captured once, so both callbacks use the profile that made the request.
        val currentProfile = profile

        geoRepository.getReverseRequest(currentProfile, latLng, "1", object : RequestCallbackListener {

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()

                // On error nothing happens when the city is unknown. A found city is passed on
                // only when shouldHandleReceivedAddress is set, and currentAddress is not touched
                // here.
                val city = tenantRepository.getCity(currentProfile.cityId)
                if (city != null) {
                    val address = Address()
                    address.lat = city.lat.toString()
                    address.lon = city.lon.toString()
                    address.label = city.cityName
                    address.position = 0
                    // order must already be initialized when this callback runs.
                    address.orderId = order.id
                    address.useType = "REVERSE"
                    address.hash = HashMD5.getHash("${address.city}${address.street}${address.house}${address.label}${address.lat}${address.lon}")

                    if (shouldHandleReceivedAddress) {
                        handleSelectedAddress(address, order.providerAddressId, true)
                    }

                }
            }

            override fun onSuccess(list: List<Any>) {

                // The callback list is untyped, so it is cast only when every element is a
                // ReverseItem. An empty list passes that test (all on an empty list is true) and
                // yields an Address with isGps set; a list with other types yields a blank
                // Address.
                val address: Address = if (list.all { it is ReverseItem }) {
                    list as List<ReverseItem>

                    if (list.isNotEmpty()) {
                        val reverse = list[0]
                        val fixedAddress = reverseAddressToAddressMapper.responseToCached(reverse.address)
                        // The reverse item's type is kept as the refinement.
                        fixedAddress.refinement = reverse.type
                        fixedAddress
                    } else {
                        val customAddress = Address()
                        customAddress.isGps = true
                        customAddress
                    }
                } else {
                    Address()
                }

                // isGps marks that reverse geocoding returned no match, so the city centre and
                // name are used instead of the tapped point. Example: an empty response for a
                // point in a known city ends with that city's lat, lon and name.
                if (address.isGps) {
                    val city = tenantRepository.getCity(currentProfile.cityId)
                    if (city != null) {
                        address.lat = city.lat.toString()
                        address.lon = city.lon.toString()
                        address.label = city.cityName
                    }
                } else {

                    // A matched or blank address keeps the requested coordinates rather than the
                    // geocoder's, and gets a generic label when it has none.
                    if (address.label.isEmpty()) {
                        address.label = context.getString(R.string.address_by_gps)
                    }

                    address.lat = latLng.latitude.toString()
                    address.lon = latLng.longitude.toString()
                }

                // The hash is taken after coordinates and label are final. Two lookups that end
                // with the same city, street, house, label and coordinates therefore get the same
                // hash.
                address.hash = HashMD5.getHash("${address.city}${address.street}${address.house}${address.label}${address.lat}${address.lon}")
                address.position = 0
                address.orderId = order.id
                address.useType = "REVERSE"

                // Only GPS-originated lookups update currentAddress, and the address is shown only
                // for the first of them, while currentAddress is still null.
                if (isGpsAddress) {
                    if (currentAddress == null) {
                        viewState.showAddress(address, "", true)
                    }

                    currentAddress = address
                }

                // Callers pass false when a saved address should stay in place;
                // requestProviderList decides this.
                if (shouldHandleReceivedAddress) {
                    handleSelectedAddress(address, order.providerAddressId, true)
                }
            }

            override fun onPreExecute(disposable: Disposable) {

            }

            override fun onPostExecute() {

            }

        })
    }

    /**
     * True when detectCity gives a city that differs from currentCity under !=, including when the
     * point lies in no city while currentCity is set. When both are null the result is false.
     */
    fun checkIfAddressInDifferentCity(latLng: LatLng): Boolean {
        val detectedCity = detectCity.getCity(latLng.latitude, latLng.longitude)
        return detectedCity != currentCity
    }

    /**
     * True when the point falls inside a city known to detectCity.
     */
    private fun checkIfAddressIsOnCity(latLng: LatLng): Boolean {
        val detectedCity = detectCity.getCity(latLng.latitude, latLng.longitude)
        return detectedCity != null
    }

    /**
     * Reads the profile through profileRepository rather than the profile field, so it does not
     * depend on that lateinit field being set.
     */
    @JvmName("getCurrentCityOfProfile") // the JVM name of the currentCity property's getter is taken
    fun getCurrentCity(): City? {
        return tenantRepository.getCity(profileRepository.getProfile().cityId)
    }

    /**
     * A missing app configuration yields an empty list.
     */
    fun getCityList(): List<ScreenCity> {
       return tenantRepository.getAppConfiguration()?.cityList.orEmpty()
    }

    /**
     * Callers pass the negation as setAddress's shouldUpdateCatalog, so a false here refreshes the
     * catalog. A null address id gives true and an empty cart gives false. Otherwise an item fails
     * when its quantity exceeds the remainder count at that address, for example quantity 3
     * against count 2; items with no remainder row pass.
     */
    fun checkRemaindersAvailable(addressId: String?): Boolean {
        if(addressId != null) {
            val cartList = shopRepository.getCartList(order.tariffId)
            if (cartList.isEmpty()) {
                return false
            }

            var hasRemainders = true
            cartList.forEach {
                val productRemainders: ProductRemainders? = shopRepository.getProductRemainders(it.productId, addressId, it.typeId)
                if (productRemainders != null
                        && it.quantity > productRemainders.count) {
                    hasRemainders = false
                    // return@forEach ends only this item's lambda. Later items are still checked,
                    // but none can set the result back to true.
                    return@forEach
                }
            }

            return hasRemainders
        }

        return true
    }

    /**
     * Clears the content list, then looks up the city for the point on IO. A found city becomes
     * currentCity and starts the tariff, promo, news, story, specialization and provider loads.
     */
    fun locationSetup(latLng: LatLng, isGpsAddress: Boolean) {

        presenterScope.launch {

            viewState.clearContentList()

            // Ends true exactly when a city was found; it stays false for a point outside every
            // city, which brings up the snackbar.
            var isPolygonsEmpty = false
            withContext(Dispatchers.IO){
                val city = detectCity.getCity(latLng.latitude, latLng.longitude)
                if (city != null) {
                    isPolygonsEmpty = true
                    currentCity = city

                    getTariffListRequest()
                    requestPromoList()
                    requestNewsList()
                    getStoryListRequest()
                    requestSpecializationList()
                    // The provider list request goes last and receives the found city, so it can
                    // fall back to the city centre.
                    requestProviderList(latLng, city, isGpsAddress)
                }
            }

            if (!isPolygonsEmpty) {
                val message = context.getString(R.string.address_is_not_in_delivery_zone)

                viewState.showSnackbar(message)
            }
        }
    }

    /**
     * Saves the address as the default in preferences right away. Then, in a coroutine, it sets
     * the order's delivery type, optionally re-resolves the provider address and shows the result.
     * requestProviderList later compares these keys with the city and provider address it loads.
     * Returns the Job so checkOrderAndAddress can join it.
     */
    fun setAddress(address: BaseAddress, deliveryType: String, shouldUpdateCatalog: Boolean): Job {

        // The city id is saved only once profile is set; otherwise the previous value remains.
        if (this::profile.isInitialized) {
            preferencesHelper.saveText("PREF_DEFAULT_CITY_ID", profile.cityId)
        }
        preferencesHelper.saveText("PREF_DEFAULT_LAT", address.lat.toString())
        preferencesHelper.saveText("PREF_DEFAULT_LON", address.lon.toString())
        preferencesHelper.saveText("PREF_DEFAULT_ADDRESS_LABEL", address.label)
        preferencesHelper.setPref("PREF_DEFAULT_ADDRESS_IS_FILLED", true)

        // Only a ProviderAddress (pickup point) keeps the provider and address ids; any other
        // address clears both to "". requestProviderList then sees an empty cached id and decides
        // reverse handling from PREF_DEFAULT_ADDRESS_IS_FILLED alone.
        if (address is ProviderAddress) {
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ID", providerId)
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ADDRESS_ID", address.addressId)
        } else {
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ID", "")
            preferencesHelper.saveText("PREF_DEFAULT_PROVIDER_ADDRESS_ID", "")
        }

        return presenterScope.launch {
            // Set before the IO work; handleSelectedAddress reads order.deliveryType later and
            // treats null as "delivery".
            order.deliveryType = deliveryType

            var shownAddress: BaseAddress? = null

            withContext(Dispatchers.IO){
                if (shouldUpdateCatalog) {
                    // A null id from getNewAddressId leaves the order's provider address
                    // unchanged.
                    getNewAddressId(address, deliveryType)?.let { updateOrderProviderAddressId(it) }
                }
                // The address is stored as the order's first address (what the shop screens read).
                val addressForShowing = kotlin.jvm.internal.Ref.ObjectRef<BaseAddress?>()
                // The helper is handed the presenter, the address, an empty Ref and the catalog
                // flag. Whatever it leaves in the Ref is the address shown afterwards.
                SetAddressProviderCoroutine(this@MainProviderPresenter, address, addressForShowing, shouldUpdateCatalog).run()
                shownAddress = addressForShowing.element
            }

            withContext(Dispatchers.Main){
                // Shown on the main thread; if the Ref stayed empty, nothing is shown.
                shownAddress?.let { viewState.showAddress(it, deliveryType, false) }
            }
        }
    }

    /**
     * Get address id by lat lon with polygon check
     */
    fun getNewAddressId(address: Point, deliveryType: String?): String? {

        // Resolves which provider address serves a point. A ProviderAddress answers with its own
        // id. A plain Address needs providerId, and without it the result is null.
        when (address) {
            is ProviderAddress -> {
                return address.addressId
            }

            is Address -> {

                providerId?.run {

                    // Each address is loaded with its polygons attached; the repository's polygon
                    // lookup receives this list.
                    val addresses = getProviderAddresses(this)
                    val addressId = shopRepository.getProviderAddressIdPolygonForSelectedLocation(addresses, address, deliveryType)
                    val addressListHasPolygons = checkIfProviderAddressesHasPolygons(this)

                    // Кейс, когда для поставщика нет полигонов
                    if (!addressListHasPolygons) {

                        // Without polygons the nearest provider address is used, but only for
                        // points inside a known city.
                        return if (checkIfAddressIsInCity(address.location)) {
                            val nearestAddress = getNearestAddress(this, address)
                            nearestAddress?.addressId
                        } else null

                        // Есть полигоны
                    } else if (addressId != null) {
                        // With polygons and a match, the match is kept when the point lies in that
                        // address's polygons or the delivery type is not "delivery". Example:
                        // deliveryType "pickup" with match "7" whose polygons miss the point
                        // returns "7"; with "delivery" it returns null.
                        val polygonsContainsLocation = checkIfProviderAddressPolygonsContainsSelectedLocation(addressId, address)

                        return if (!addressListHasPolygons || (polygonsContainsLocation || deliveryType != "delivery")) {
                            addressId
                        } else {
                            null
                        }
                    }

                    // Reached when polygons exist but none matched the point.
                    return null
                }
            }

            else -> {
                // Any other Point type is logged and yields null.
                Timber.e("Unknown address type - $address")
                return null
            }
        }

        return null
    }

    /**
     * Performs the same lookup as checkIfAddressIsOnCity.
     */
    private fun checkIfAddressIsInCity(latLng: LatLng): Boolean {
        val detectedCity = detectCity.getCity(latLng.latitude, latLng.longitude)
        return detectedCity != null
    }

    private fun checkIfProviderAddressesEnabled(addressId: String): Boolean {
        return shopRepository.isProviderAddressesEnabled(addressId)
    }

    /**
     * Every address-resolution branch switches on this result; it asks the repository about the
     * provider's whole address list.
     */
    fun checkIfProviderAddressesHasPolygons(providerId: String): Boolean {
        val addressesList = shopRepository.getProviderAddressList(providerId)
        return shopRepository.isProviderAddressesHasAnyPolygon(addressesList)
    }

    /**
     * Tests the point against each polygon stored for the address, converting the location to the
     * polygon utility's Point type. The first hit returns true, and an address with no polygons
     * gives false.
     */
    private fun checkIfProviderAddressPolygonsContainsSelectedLocation(providerAddressId: String, selectedAddress: Address): Boolean {
        val polygonList = shopRepository.getProviderAddressPolygonList(providerAddressId)

        for (polygon in polygonList) {
            val point = com.veltalix.demorestaurant.util.polygon.Point.fromLatLng(selectedAddress.location)
            val isExist = PolygonUtils.isLocationExistInPolygon(point, polygon.polygon)
            if (isExist) {
                return true
            }
        }

        return false
    }

    /**
     * Decides which provider address serves a delivery Address chosen by the user or by reverse
     * geocoding, and warns through popups. Most paths finish with setAddress as "delivery".
     * isFromReverse keeps a reverse result in another city from resetting the screen.
     */
    fun handleSelectedAddress(address: Address, providerAddressId: String?, isFromReverse: Boolean = false) {

        var newProviderAddressId = providerAddressId

        // A null delivery type counts as delivery.
        val deliveryType = order.deliveryType ?: "delivery"
        val isDelivery = deliveryType == "delivery"

        providerId?.let { letProviderId ->

            // Кейс, когда при выборе доставки не знаем ид адреса
            if (newProviderAddressId == null && !address.isAddressEmpty()) {

                // С полигонами
                if (checkIfProviderAddressesHasPolygons(letProviderId)) {

                    // With polygons, an unmatched point leaves the id null, which later ends in
                    // the final else branch and its popup.
                    val addresses = getProviderAddresses(letProviderId)
                    val addressIdByPolygon = shopRepository.getProviderAddressIdPolygonForSelectedLocation(addresses, address, deliveryType)

                    if (addressIdByPolygon != null) {
                        newProviderAddressId = addressIdByPolygon
                    }

                } else {
                    // Без полигонов
                    val nearestAddress = getNearestAddress(letProviderId, address)
                    // Without polygons, the nearest address is set as the order's provider address
                    // and as selectedAddress.
                    if (nearestAddress != null) {
                        newProviderAddressId = nearestAddress.addressId
                        order.providerAddressId = nearestAddress.addressId
                        this.selectedAddress = nearestAddress
                    }
                }
            }

            // A point outside every city is still saved as the delivery address, after a popup.
            if (!checkIfAddressIsOnCity(address.location)) {
                val message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                viewState.showPopup(message)

                // The catalog flag is the negation of checkRemaindersAvailable. With a resolved
                // address id it is true for an empty cart or an item over stock; with no id it is
                // false.
                setAddress(address, "delivery", !checkRemaindersAvailable(getNewAddressId(address, deliveryType)))
                return
            }

            // Если у поставщика нет полигонов и адрес выбран и включен, адрес ставится без запросов с сервера

            if (!checkIfProviderAddressesHasPolygons(letProviderId)
                    && newProviderAddressId != null
                    && checkIfProviderAddressesEnabled(newProviderAddressId!!)) {

                // Without polygons, an enabled resolved address is applied straight away, skipping
                // the city and polygon checks below.
                setAddress(address, "delivery", !checkRemaindersAvailable(getNewAddressId(address, deliveryType)))
                return
            }
        }

        // Если он вручную выбрал адрес в другом городе - перезабрать в нужном городе и в реверсе не обрабатывать
        val isAddressInDifferentCity = checkIfAddressInDifferentCity(address.location)
        // Copied into a val so the branch below can use it as non-null; the var is captured by the
        // lambda above and cannot be smart-cast.
        val selectedProviderAddressId = newProviderAddressId

        when {
            // A manual pick in another city clears the current tariff's cart and reruns
            // locationSetup for that point with the bottom container hidden; setAddress is not
            // called in this branch. A reverse result in another city falls through to the
            // branches below.
            isAddressInDifferentCity && !isFromReverse -> {
                cityIdWasChanged = true
                tariffId?.let { clearCart(it) }
                locationSetup(address.location, false)
                viewState.updateBottomContainer(isVisible = false)
            }

            selectedProviderAddressId != null && providerId != null -> {

                // Read up front only for its disabled message.
                val providerAddress = shopRepository.getProviderAddress(selectedProviderAddressId)
                val isAddressListHasPolygons = checkIfProviderAddressesHasPolygons(providerId!!)
                val isPolygonsContainsSelectedLocation = checkIfProviderAddressPolygonsContainsSelectedLocation(selectedProviderAddressId, address)

                when {
                    // Если есть полигоны, но выбранный адрес не в полигоне ресторана
                    isAddressListHasPolygons && !isPolygonsContainsSelectedLocation && isDelivery -> {
                        // Delivery to a point outside the matched address's polygons gets a popup,
                        // and the order's provider address is not updated.
                        val message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                        viewState.showPopup(message)
                    }

                    // An enabled address becomes the order's provider address.
                    checkIfProviderAddressesEnabled(selectedProviderAddressId) -> {
                        updateOrderProviderAddressId(selectedProviderAddressId)
                    }

                    else -> {
                        // A disabled address shows its own message when that message is non-empty,
                        // otherwise the generic one.
                        var reasonDisabledAddress = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                        reasonDisabledAddress = providerAddress?.disabledAddressMessage?.let {
                            if (it.isNotEmpty()) it else reasonDisabledAddress
                        } ?: reasonDisabledAddress

                        viewState.showPopup(reasonDisabledAddress)
                    }
                }

                // Runs after every inner outcome, including the ones that show a popup.
                setAddress(address, "delivery", !checkRemaindersAvailable(getNewAddressId(address, deliveryType)))
            }

            else -> {
                // With no provider address id, the address is still saved; the popup appears only
                // when a provider is fixed.
                setAddress(address, "delivery", !checkRemaindersAvailable(getNewAddressId(address, deliveryType)))
                if (providerId != null) {
                    val message = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                    viewState.showPopup(message)
                }
            }
        }
    }

    /**
     * Empty until locationSetup has set currentCity.
     */
    fun getCityContact(): List<CityContact> {
        currentCity?.let {
            return tenantRepository.getCityContacts(it.cityId)
        }

        return emptyList()
    }

    /**
     * Returns a mutable copy with each address's polygons field filled from the polygon table.
     */
    private fun getProviderAddresses(providerId: String): MutableList<ProviderAddress> {
        val providerAddresses = shopRepository.getProviderAddressList(providerId).toMutableList()
        providerAddresses.forEach {
            it.polygons = shopRepository.getProviderAddressPolygonList(it.addressId)
        }
        return providerAddresses
    }

    /**
     * Delegates the nearest-address search for a raw location.
     */
    fun getNearestAddress(providerId: String, location: LatLng): ProviderAddress? {
        return shopRepository.getNearestProviderAddress(providerId, location)
    }

    /**
     * An empty address yields null without querying.
     */
    fun getNearestAddress(providerId: String, address: Address): ProviderAddress? {
        if (!address.isAddressEmpty()) {
            return shopRepository.getNearestProviderAddress(providerId, address.location)
        }

        return null
    }

    fun getCart(tariffId: String): List<CartItem> {
        return shopRepository.getCartList(tariffId)
    }

    fun getSummaryCost(tariffId: String): Double {
        return shopRepository.getCartSummaryCost(tariffId)
    }

    /**
     * The profile is captured before launching. Cached news is deleted before the request for page
     * "1" with no type filter, and a null answer becomes an empty list that still replaces
     * newsList and is shown.
     */
    fun requestNewsList() {
        val currentProfile = profile

        presenterScope.launch(Dispatchers.IO) {
            tenantRepository.deleteNewsList()
            val news: List<News> = tenantRepository.requestNewsListAsync(currentProfile, "1", null).orEmpty()

            withContext(Dispatchers.Main) {
                newsList = news.toMutableList<IHasId>()
                viewState.showNewsList(news)
            }
        }
    }

    /**
     * Follows the same flow with the "promo" type; the result replaces bannerList.
     */
    fun requestPromoList() {
        val currentProfile = profile

        presenterScope.launch(Dispatchers.IO) {
            tenantRepository.deleteProviderBannerList()
            val promoList: List<News> = tenantRepository.requestNewsListAsync(currentProfile, "1", "promo").orEmpty()

            withContext(Dispatchers.Main) {
                bannerList = promoList
                viewState.showBannerList(bannerList)
            }
        }
    }

    /**
     * Runs on IO and exits when tariffId is null. A loaded tariff is stamped with the current time
     * in milliseconds under "save_tariff", stored and assigned. It is also copied to
     * order.tariffId and clears cityIdWasChanged.
     */
    fun getTariffListRequest() {
        presenterScope.launch(Dispatchers.IO) {
            val newTariff = tenantRepository.getTariffListRequest(profile, tariffId ?: return@launch)
            if (newTariff != null) {
                preferencesHelper.saveText("save_tariff", Date().time.toString())

                tenantRepository.insertTariff(newTariff) // the shop screens read the order's tariff from Room
                tariff = newTariff
                order.tariffId = tariffId!!
                cityIdWasChanged = false
            }
        }
    }

    /**
     * A Success with a story list applies it on the main thread; a Success without one does
     * nothing. Warnings go to the Crashlytics log, and errors are printed and recorded as
     * non-fatal exceptions.
     */
    fun getStoryListRequest() {
        presenterScope.launch(Dispatchers.IO) {

            when (val requestResult = tenantRepository.getStoryListRequest(profile)) {
                is RequestResult.Success -> {
                    val stories = requestResult.data.result?.list
                    if (stories != null) {
                        withContext(Dispatchers.Main) {
                            applyStoryList(stories)
                        }
                    }
                }
                is RequestResult.Warning -> {
                    FirebaseCrashlytics.getInstance().log(requestResult.info)
                }
                is RequestResult.Error -> {
                    requestResult.throwable.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(requestResult.throwable)
                }
            }
        }
    }

    /**
     * Loads provider data for the city and persists the first provider and its addresses. It
     * chooses the order's provider address when none is set and picks the display mode. Finally it
     * triggers requestReverse and the optional address picker.
     */
    fun requestProviderList(latLng: LatLng?, city: City, isGpsAddress: Boolean) {

        // A null point falls back to the city centre.
        val targetLocation = latLng ?: LatLng(city.lat, city.lon)

        // cached means the saved default city is this city; it gates reuse of both the saved
        // provider address and the saved address.
        val cached = city.cityId == preferencesHelper.getText("PREF_DEFAULT_CITY_ID")
        val cachedProviderAddressId = preferencesHelper.getText("PREF_DEFAULT_PROVIDER_ADDRESS_ID")

        shopRepository.getProviderList(
                profileRepository.getProfile(),
                "1",
                this@MainProviderPresenter.providerId,
                null,
                this@MainProviderPresenter.tariffId,
                object : RequestCallbackListener {

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                    override fun onSuccess(list: List<Any>, baseMeta: BaseMeta?) {

                        // The result is cast only when every element is a ProviderItem; otherwise
                        // the !! throws a NullPointerException inside the callback.
                        val providerItems = (if (list.all { it is ProviderItem }) list else null)!! as List<ProviderItem>
                        val providerList = providerItemToProviderMapper.responseToCachedList(providerItems)

                        FirebaseCrashlytics.getInstance().log("GetProviderItems size: ${list.size}, parsed: ${providerList.size}, requestdId: $providerId, tariffId: $tariffId")

                        var canSelectCachedAddress = false

                        // Обрабатывается только первый поставщик из ответа
                        providerList.firstOrNull()?.let { provider ->
                            providerAddressItemToProviderAddress.providerId = provider.providerId
                            // The mapper's providerId was assigned just above. Addresses come from
                            // the first item only, with nulls dropped.
                            val providerAddresses = providerAddressItemToProviderAddress.responseToCachedList(providerItems[0].address.filterNotNull())
                            // Each address gets the provider id again and is upserted together
                            // with its non-empty polygons, which later polygon checks read back.
                            providerAddresses.forEach {
                                it.providerId = provider.providerId
                                shopRepository.upsertProviderAddress(it)

                                it.polygons.forEach { polygon ->
                                    if (polygon.polygon.isNotEmpty()) {
                                        shopRepository.upsertProviderAddressPolygon(polygon)
                                    }
                                }
                            }

                            shopRepository.upsertProvider(provider)
                            // Kept in the field for requestProviderSections and
                            // requestProviderItems.
                            this@MainProviderPresenter.provider = provider

                            // Runs only when the order has no provider address yet. Preference
                            // goes to the saved address for this city if it belongs to the
                            // provider, then the nearest, then the first listed. Example: in a
                            // cached city, a saved address that is disabled still becomes the
                            // order's address, but only a popup follows.
                            if (order.providerAddressId == null) {
                                val nearestAddress = getNearestAddress(provider.providerId, targetLocation)

                                if (cached) {
                                    val providerAddress = shopRepository.getProviderAddress(provider.providerId, cachedProviderAddressId)
                                    if (providerAddress != null) {
                                        updateOrderProviderAddressId(cachedProviderAddressId)

                                        if (providerAddress.isAddressEnabled) {
                                            canSelectCachedAddress = true
                                            val hasRemainders = checkRemaindersAvailable(providerAddress.addressId)
                                            // An enabled saved address is applied as "pickup",
                                            // refreshing the catalog when the stock check fails.
                                            setAddress(providerAddress, "pickup", !hasRemainders)
                                        } else {
                                            var reasonDisabledAddress = context.getString(R.string.address_is_not_in_provider_delivery_polygon)
                                            reasonDisabledAddress = providerAddress.disabledAddressMessage?.let {
                                                if (it.isNotEmpty()) it else reasonDisabledAddress
                                            } ?: reasonDisabledAddress

                                            viewState.showPopup(reasonDisabledAddress)
                                        }
                                    } else {
                                        if (nearestAddress != null) {
                                            updateOrderProviderAddressId(nearestAddress.addressId)
                                        } else {
                                            providerAddresses.firstOrNull()?.let { updateOrderProviderAddressId(it.addressId) }
                                        }
                                    }
                                } else {
                                    if (nearestAddress != null) {
                                        updateOrderProviderAddressId(nearestAddress.addressId)
                                    } else {
                                        providerAddresses.firstOrNull()?.let { updateOrderProviderAddressId(it.addressId) }
                                    }
                                }
                            }
                        }

                        // Reads the field, so with an empty response the provider from an earlier
                        // load decides the mode. catalogType "items" shows and loads the catalog,
                        // "section" loads sections, and anything else means aggregator; no
                        // provider at all means aggregator too.
                        provider?.let {
                            when (it.catalogType) {
                                "items" -> {
                                    providerViewMode = "catalog"
                                    viewState.showCatalogView()
                                    requestProviderItems()
                                }

                                "section" -> {
                                    providerViewMode = "sections"
                                    requestProviderSections()
                                }

                                else -> {
                                    providerViewMode = "aggregator"
                                }
                            }

                            // Queries the delivery types offered at the order's provider address.
                            isAllowDelivery = shopRepository
                                    .getProviderAddressAvailableDeliveryTypeList(it.providerId, order.providerAddressId)
                                    .contains("delivery")

                        } ?: run {
                            providerViewMode = "aggregator"
                        }

                        // Sent after the mode is set, because getSpanCount depends on it.
                        viewState.configContentSpanSize(getSpanCount())

                        // Если адрес уже определен и сохранен для этого города, реверс можно не обрабатывать
                        val enabledPreferences = preferencesHelper.isPrefEnabled("PREF_DEFAULT_ADDRESS_IS_FILLED") && cached
                        // With a saved provider address id, reverse results are handled unless
                        // that address was just selected. With none, they are handled unless a
                        // default address was ever filled.
                        val checkCached = if (cachedProviderAddressId.isNotEmpty()) {
                            !canSelectCachedAddress
                        } else {
                            !preferencesHelper.isPrefEnabled("PREF_DEFAULT_ADDRESS_IS_FILLED")
                        }

                        // Example: same city, address filled and the saved enabled pickup point
                        // selected give false and false, so the reverse result is not handled; a
                        // new city gives true.
                        requestReverse(targetLocation, isGpsAddress, !enabledPreferences || checkCached)
                        
                        // "0" never shows the picker, "1" shows it once until
                        // ADDRESS_SELECTION_WAS_SHOWN is set, and "2" shows it on every load. Any
                        // other value never shows it, and the picker also needs a fixed
                        // providerId.
                        val isAddressSelectShow = preferencesHelper.getText("SHOW_ADDRESS_SELECT")
                        val addressSelectionWasShown = preferencesHelper.isPrefEnabled("ADDRESS_SELECTION_WAS_SHOWN")

                        providerId?.let { pId ->
                            if (isAddressSelectShow != "0" && ((!addressSelectionWasShown && isAddressSelectShow == "1") || isAddressSelectShow == "2")) {
                                viewState.showProviderAddressSelection(pId)
                                preferencesHelper.setPref("ADDRESS_SELECTION_WAS_SHOWN", true)
                            }
                        }
                    }

                    override fun onPostExecute() {

                    }

                    override fun onPreExecute(disposable: Disposable) {

                    }
                })
    }

    /**
     * Sections mode uses 3 columns unless AppParams.isMmzMammoth is set; every other case uses 2.
     */
    fun getSpanCount(): Int {
        return if (providerViewMode == "sections" && !AppParams.isMmzMammoth) {
            3
        } else {
            2
        }
    }

    /**
     * The body runs on IO; the list is shown after it returns.
     */
    fun requestSpecializationList() {
        presenterScope.launch{
            withContext(Dispatchers.IO){
                requestSpecializationListBody()
            }

            viewState.showSpecializationList(specializationList)
        }
    }

    /**
     * Page 1 clears providerList. A new load starts when no earlier job is active or the page is
     * past 1, so repeated first-page calls made while one runs are dropped, while later pages
     * always start.
     */
    fun requestProviderList(providerId: String?, specializationId: String?, currentAddress: Address) {

        if (providerListPage == 1) {
            providerList.clear()
        }

        val currentJob = providerListJob
        if (currentJob == null || !currentJob.isActive || providerListPage > 1) {
            providerListJob = presenterScope.launch {
                withContext(Dispatchers.IO) {
                    requestProviderListBody(providerId, specializationId, currentAddress)
                }
            }
        }
    }

    /**
     * Needs providerId or a loaded provider, else the !! throws. Sections are stamped with that
     * provider id, replace sectionList and are shown; a list with entries other than
     * SectionsResultItem throws from the !!.
     */
    fun requestProviderSections() {
        val pId = providerId ?: provider!!.providerId
        shopRepository.getProviderSections(profile, pId, object : RequestCallbackListener {

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onSuccess(list: List<Any>, baseMeta: BaseMeta?) {
                val sectionItems = (if (list.all { it is SectionsResultItem }) list else null)!! as List<SectionsResultItem>
                val sectionList = sectionResponseToSectionMapper.responseToCachedList(sectionItems)

                sectionList.forEach {
                    it.providerId = pId
                }

                this@MainProviderPresenter.sectionList = sectionList.toMutableList()
                viewState.showSectionList(sectionList)
            }

            override fun onPreExecute(disposable: Disposable) {

            }

            override fun onPostExecute() {

            }
        })
    }

    /**
     * Clears both lists first, so they stay empty until the response arrives. Without an order
     * provider address it shows the content plug; with one but no provider id from either source
     * it throws IllegalArgumentException.
     */
    fun requestProviderItems() {

        productList.clear()
        sectionList.clear()

        order.providerAddressId?.let {

            (providerId ?: provider?.providerId)?.let { pId ->
                shopRepository.getProviderItems(profile, pId, null, object : RequestCallbackListener {

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                    override fun onSuccess(sections: List<Any>, properties: List<Any>) {

                        // Итоговый список в виде секция-продукт
                        val rootSectionList: MutableList<Section> = mutableListOf()
                        // Both lists are cast only when every element matches the expected type;
                        // otherwise the !! throws.
                        val sectionItems = (if (sections.all { it is SectionsItem }) sections else null)!! as List<SectionsItem>
                        val categoryPropertySectionList = sectionWithProductResponseToSectionMapper.responseToCachedList(sectionItems)
                        val propertyItems = (if (properties.all { it is PropertiesItem }) properties else null)!! as List<PropertiesItem>
                        val propertyTypeList = sectionPropertiesToPropertyMapper.responseToCachedList(propertyItems)

                        // The first section is marked checked. Example: one section with 4
                        // products gives 4 rows; sections with 3 and 2 products give 2 headers
                        // plus 5 products, 7 rows.
                        categoryPropertySectionList.forEachIndexed { sectionIndex, section ->

                            // Первая секция отмечается выбранной
                            if (sectionIndex == 0) {
                                section.isChecked = true
                            }

                            // Заголовки добавляем только если секций больше одной
                            if (categoryPropertySectionList.size > 1) {
                                productList.add(CategoryTitle(section.sectionId, section.name))
                            }

                            // Every section and product is tagged with this provider id before
                            // being stored.
                            section.providerId = pId

                            section.productList.forEachIndexed { productIndex, product ->
                                product.providerId = pId
                                product.sectionId = section.sectionId

                                val photos = mutableListOf<ProductPhoto>()

                                // Old images are deleted before reinserting, so the stored photos
                                // match the response. sort is the list index and the first URL
                                // becomes product.photo; sectionId was set just above, so the !!
                                // holds.
                                shopRepository.deleteProductImages(product)

                                product.images.forEachIndexed { photoIndex, photoUrl ->
                                    val productPhoto = ProductPhoto(product.productId, product.sectionId!!, photoUrl)
                                    productPhoto.sort = photoIndex

                                    photos.add(productPhoto)
                                    shopRepository.upsertProductImage(product, productPhoto)
                                }

                                if (photos.isNotEmpty()) {
                                    product.photo = photos[0].url
                                }

                                // A product that is already stored (checked before the upsert
                                // below) gets its count from the cart under tariffId, which must
                                // then be non-null.
                                val isCartItemExist = shopRepository.getProduct(product.productId) != null
                                if (isCartItemExist) {
                                    product.count = shopRepository.getCartItemCount(product.productId, tariffId!!)
                                }

                                // The product, its types, properties and remainders are persisted
                                // for later filter, price and stock lookups.
                                shopRepository.upsertProduct(product)

                                product.typesList.forEach {
                                    shopRepository.upsertProductType(it)
                                }

                                product.propertyList.forEach {
                                    shopRepository.insertProductProperty(it)
                                }

                                product.remaindersList.forEach {
                                    shopRepository.upsertProductRemainders(it)
                                }

                                productList.add(product)
                            }

                            // посчитать кол-во для секции
                            section.productCount = section.productList.size

                            // The section is stored with productCount set from its product list.
                            shopRepository.upsertSection(section)

                            rootSectionList.add(section)
                        }

                        // Property types and their properties are stored for
                        // prepareFilteredProductList's lookups.
                        propertyTypeList.forEach {
                            shopRepository.insertPropertyType(it)

                            it.propertyList.forEach { property ->
                                shopRepository.insertProperty(property)
                            }
                        }

                        // The filter is offered only when properties came back.
                        viewState.isFilterExist(propertyTypeList.isNotEmpty())

                        // The unfiltered rows are copied so prepareFilteredProductList can restore
                        // them.
                        productListReserved.clear()
                        productListReserved.addAll(productList)
                        this@MainProviderPresenter.sectionList = rootSectionList
                        // false marks the list as unfiltered.
                        viewState.showProductList(rootSectionList, productList, false)
                    }

                    override fun onPreExecute(disposable: Disposable) {

                    }

                    override fun onPostExecute() {

                    }
                })
            } ?: run {
                throw IllegalArgumentException("Provider id is null")
            }

        } ?: run {

            // Адрес поставщика еще не выбран
            viewState.showContentPlug()
        }
    }

    /**
     * Rebuilds productList from stored data. A non-empty selection collects the products linked to
     * each chosen property and type; an empty one restores productListReserved.
     */
    fun prepareFilteredProductList(selectedTypeList: List<Property>) {

        val sectionIdList = mutableListOf<String?>()
        val productIdList = mutableListOf<String?>()

        productList.clear()

        if (selectedTypeList.isNotEmpty()) {

            // Пробежаться по списку, найти товары и установить
            selectedCategoryId = null

            // Filtering clears selectedCategoryId before collecting.
            for (type in selectedTypeList) {

                // Посмотреть какие товары закреплены за параметром, достать из бд
                val productsPropertyList = shopRepository.getProductPropertyList(type.propertyId, type.typeId)

                // Оставить только уникальные записи
                for (productProperty in productsPropertyList) {

                    // Products already collected are skipped, and ones no longer stored are
                    // dropped. Example: property A links p1 and p2 in section s1, and B links p1
                    // again; the rows are s1's title, p1, p2.
                    if (productIdList.contains(productProperty.productId)) {
                        continue
                    }

                    val product = shopRepository.getProduct(productProperty.productId) ?: continue

                    productIdList.add(productProperty.productId)

                    // A section title is added once, when the first product from that section
                    // appears; a section missing from storage adds no title but is still recorded.
                    product.sectionId?.let { sectionId ->
                        if (!sectionIdList.contains(sectionId)) {
                            sectionIdList.add(sectionId)

                            shopRepository.getSection(sectionId)?.let {
                                productList.add(CategoryTitle(it.sectionId, it.name))
                            }
                        }
                    }

                    productList.add(product)
                }
            }

            // No match gives a single ContentPlug row with the empty-result text and the magnifier
            // icon.
            if (productList.isEmpty()) {
                val message = context.getString(R.string.filter_product_result_is_empty)
                val emptyPlug = ViewHolderFactory.ContentPlug(message, R.drawable.magnifier)
                productList.add(emptyPlug)
            }
        } else {
            productList.addAll(productListReserved)
        }

        // sectionList is passed unchanged; the flag reports whether a filter is active.
        viewState.showProductList(sectionList, productList, selectedTypeList.isNotEmpty())
    }

    /**
     * Runs on IO. It reloads the profile, flags a city change and restores the order, then swaps
     * in the profile and passes it to resumeScreenSessionProfile on Main.
     */
    fun resumeScreenSession(shouldCheckActiveOrder: Boolean): Job {
        return presenterScope.launch(Dispatchers.IO) {
            // A null profile ends the resume early, without an order check.
            val newProfile = profileRepository.getProfileAsync() ?: return@launch

            // Город мог смениться, если profile уже инициализирован
            if (this@MainProviderPresenter::profile.isInitialized) {
                // Compared only when a previous profile exists.
                if (newProfile.cityId != profile.cityId) {
                    cityIdWasChanged = true
                }
            }

            // The order and its address are restored before a changed city resets them
            checkOrderAndAddress(shouldCheckActiveOrder).join()

            // The presenter's profile is replaced only after the order check is done.
            profile = newProfile

            withContext(Dispatchers.Main) {
                resumeScreenSessionProfile(newProfile)
            }
        }
    }

    /**
     * Returns 0 without touching the view when the product has no cart item. Otherwise it returns
     * the repository's delete result, after the product's count is refreshed from storage and
     * shown.
     */
    fun deleteCartItem(product: Product): Int {
        val item = findCartItem(product.productId) ?: return 0

        val result = shopRepository.deleteCartItem(item.id)
        product.count = getProductCount(item.productId)
        viewState.showUpdatedProduct(product)
        return result
    }

    /**
     * Keyed by the order's tariff id, not the tariffId field.
     */
    private fun findCartItem(productId: String): CartItem? {
        return shopRepository.getCartItem(productId, order.tariffId)
    }

    /**
     * Does nothing while tariffId is null.
     */
    fun refreshCartList() {
        tariffId?.let {
            cartList = shopRepository.getCartList(it).toMutableList()
        }
    }

    fun getSectionByName(name: String): Section? {
        return shopRepository.getSectionByName(name)
    }

    fun getSection(sectionId: String): Section? {
        return shopRepository.getSection(sectionId)
    }

    fun onSelectCategory(categoryId: String) {
        selectedCategoryId = categoryId
    }

    /**
     * Removes the cart rows for the tariff; handleSelectedAddress calls it when the user picks an
     * address in another city.
     */
    fun clearCart(tariffId: String) {
        shopRepository.deleteCartList(tariffId)
    }

    /**
     * Из категории
     */
    fun insertCartItemFromCatalog(product: Product) {
        // Needs product.typeId and product.sectionId to be non-null, or the !! throws. quantity
        // starts at 0, so the remainder check asks whether one unit fits.
        var cartItem = CartItem()
        cartItem.productName = product.name
        cartItem.productId = product.productId
        cartItem.providerId = product.providerId
        cartItem.sort = 0
        cartItem.typeId = product.typeId!!
        cartItem.typeName = product.typeName
        cartItem.tariffId = tariffId
        cartItem.sectionId = product.sectionId!!
        cartItem.quantity = 0

        // A missing or non-numeric cost reaches formatPrice as null; the discounted price is
        // formatted with the extra true argument.
        cartItem.price = RoundUtils.formatPrice(product.typeCost?.toDoubleOrNull())
        cartItem.priceWithDiscount = RoundUtils.formatPrice(product.typeCostDiscount?.toDoubleOrNull(), true)

        cartItem.additiveCost = "0.00"
        cartItem.additiveIds = ""

        // Example: a remainder count of 0 at the order's provider address fails 0 < 0, so nothing
        // is added and only a warning is logged.
        if (isRemaindersAvailable(cartItem, true)) {
            cartItem.quantity = 1

            // The chosen type is stored so updateQuantity can later read its price through
            // getProductType.
            val productType = ProductType(
                    cartItem.typeId,
                    cartItem.typeName ?: "",
                    cartItem.price,
                    cartItem.priceWithDiscount,
                    product.typeDescription ?: ""
            )
            productType.productId = product.productId

            // The count is read before insertCartItem, hence the + 1.
            product.count = getProductCount(product.productId) + 1
            cartList.add(cartItem)

            shopRepository.upsertProductType(productType)
            shopRepository.insertCartItem(cartItem)

            viewState.showUpdatedProduct(product)

        } else {
            Timber.w("Has no remainders for ${cartItem.productName}")
        }
    }

    /**
     * Only increases are checked; decreases always pass. With no provider address the error is
     * logged and the result is true, as it is when no remainder row exists. Example: quantity 2
     * with count 3 passes; quantity 3 with count 3 fails.
     */
    private fun isRemaindersAvailable(cartItem: CartItem, isPositiveShift: Boolean): Boolean {
        if (isPositiveShift) {
            order.providerAddressId?.let {
                val productRemainder = shopRepository.getProductRemainders(cartItem.productId, it, cartItem.typeId)
                return if (productRemainder != null) {
                    cartItem.quantity < productRemainder.count
                } else  {
                    true
                }
            } ?: run {
                Timber.e("Provider address id is null")
            }
        }

        return true
    }

    /**
     * An existing cart item is checked for one more unit; otherwise plain stock at the order's
     * provider address decides.
     */
    fun isRemaindersAvailable(product: Product): Boolean {
        val cartItem = findCartItem(product.productId)

        return if (cartItem != null) {
            isRemaindersAvailable(cartItem, true)
        } else {
            isProductInStock(product)
        }
    }

    /**
     * False while the order has no provider address.
     */
    fun isProductInStock(product: Product): Boolean {
        return order.providerAddressId?.let {
            shopRepository.isProductOnStock(product.productId, it)
        } ?: run {
            false
        }
    }

    fun getProductCount(productId: String): Int {
        return shopRepository.getProductCount(productId)
    }

    /**
     * Used by setAddress, handleSelectedAddress and requestProviderList to change the order's
     * provider address; order must already be set.
     */
    fun updateOrderProviderAddressId(addressId: String?) {
        // The order is persisted first and then mirrored in memory, so both hold the same address
        // id; the address rows store none as "" (their column is NOT NULL).
        orderRepository.setOrderProviderAddress(order.id, addressId ?: "")
        order.providerAddressId = addressId
    }

    /**
     * Persists the section's checked flag.
     */
    fun updateSectionCheck(section: Section) {
        shopRepository.setSectionChecked(section.sectionId, section.isChecked)
    }

    /**
     * Does nothing when there is no cart item, or when an increase would exceed stock.
     */
    fun updateQuantity(product: Product, isPositiveShift: Boolean) {

        val cartItem = findCartItem(product.productId)
        if (cartItem != null) {
            val indexShift = if (isPositiveShift) 1 else -1

            if (isRemaindersAvailable(cartItem, isPositiveShift)) {

                // Если не приборы
                if (cartItem.productId != "cutlery") {
                    // For everything but the "cutlery" item, prices are refreshed from the stored
                    // product type before saving.
                    getProductType(cartItem.productId, cartItem.typeId)?.run {
                        cartItem.price = shopRepository.getTypeCostRounded(this)
                        cartItem.priceWithDiscount = RoundUtils.formatPrice(
                                this.costWithDiscount?.toDoubleOrNull(),
                                true
                        )
                    }
                }

                // The stored count is read before updateCartItem, so the shift is added by hand.
                // Example: a cart item of quantity 2 whose stored count is 2 ends with both at 1
                // after a decrease.
                product.count = getProductCount(cartItem.productId) + indexShift
                cartItem.quantity += indexShift

                shopRepository.updateCartItem(cartItem)
                viewState.showUpdatedProduct(product)
            }
        }
    }

    fun getCartList(tariffId: String): List<CartItem> {
        return shopRepository.getCartList(tariffId)
    }

    fun getProduct(cartItem: CartItem): Product? {
        return shopRepository.getProduct(cartItem.productId)
    }

    fun getProductType(productId: String, typeId: String): ProductType? {
        return shopRepository.getProductType(productId, typeId)
    }

    /**
     * Null when the item has no tariff id; otherwise it is looked up by product, tariff and type.
     */
    fun getCartItem(cartItem: CartItem): CartItem? {
        cartItem.tariffId?.let {
            return shopRepository.getCartItem(cartItem.productId, it, cartItem.typeId)
        }
        return null
    }

    /**
     * The cutlery entry is a cart item with the fixed product id "cutlery".
     */
    fun findCutlery(tariffId: String): CartItem? {
        return shopRepository.getCartItem("cutlery", tariffId)
    }

    fun getCartItemCount(productId: String, tariffId: String): Int {
        return shopRepository.getCartItemCount(productId, tariffId)
    }

    fun findProductPhotos(product: Product): List<ProductPhoto> {
        return shopRepository.getProductImages(product)
    }

    /**
     * Picks the order to work with: an active order when restoring is requested, otherwise the
     * temp order, creating one when none exists. Returns the Job that resumeScreenSession joins.
     */
    private fun checkOrderAndAddress(isActiveOrderRestore: Boolean): Job {
        return presenterScope.launch(Dispatchers.IO) {

            val activeOrder = orderRepository.getActiveOrderAsync()
            val tempOrder = orderRepository.getTempOrderAsync()

            when {
                (activeOrder != null) && isActiveOrderRestore -> {
                    // TAXI_OFFERED in status "new" stays TAXI_OFFERED and SHOP stays SHOP. Every
                    // other type, including a TAXI_OFFERED that is not new, is tracked as TAXI.
                    val orderType = if ((activeOrder.orderType == "TAXI_OFFERED") && (activeOrder.status == "new")) {
                        "TAXI_OFFERED"
                    } else {
                        when (activeOrder.orderType) {
                            "SHOP" -> "SHOP"
                            else -> "TAXI"
                        }
                    }

                    order = activeOrder

                    withContext(Dispatchers.Main) {
                        startOrderTracking(activeOrder, orderType)
                    }
                }

                // prepareTempOrder runs in its own coroutine, not joined here, so order may still
                // be unset when this Job completes.
                tempOrder == null -> {
                    prepareTempOrder()
                }

                else -> {
                    order = tempOrder

                    // A tariff with providerId "0" leaves providerId null, meaning no fixed
                    // provider.
                    if (tempOrder.tariffId.isNotEmpty()) {
                        val tariff = tenantRepository.getTariffAsync(tempOrder.tariffId)
                        if (tariff != null) {
                            this@MainProviderPresenter.tariff = tariff
                            tariffId = tariff.tariffId
                            providerId = if (tariff.providerId == "0") null else tariff.providerId
                        }
                    }

                    // Определить какой адрес вывести на экран
                    val providerAddressId = tempOrder.providerAddressId
                    val deliveryType = tempOrder.deliveryType ?: "delivery"

                    val addressList = orderRepository.getAddressesAsync(tempOrder.id)
                    // A null list ends the restore before selectedAddress or the screen address is
                    // set.
                    if (addressList == null) {
                        Timber.e("Addresses by order is null!")
                        return@launch
                    }

                    // Использовать адрес доставки, если просто доставка либо ид адреса не известен
                    val baseAddress: BaseAddress? = if (deliveryType == "delivery" || providerAddressId == null) {
                        // For delivery, or when no provider address is known, the order's first
                        // address is used; otherwise the stored provider address (pickup point) is
                        // used.
                        orderRepository.getFirstAddressAsync(tempOrder.id)
                    } else {
                        shopRepository.getProviderAddressAsync(providerAddressId)
                    }

                    selectedAddress = baseAddress
                    if (baseAddress != null) {
                        // Joined so the address is applied before resumeScreenSession moves on.
                        setAddress(baseAddress, deliveryType, !checkRemaindersAvailable(getNewAddressId(baseAddress, deliveryType))).join()
                    }
                }
            }
        }
    }

    /**
     * Creates the temp order only if none exists. The new order is reloaded by id and given a
     * random UUID, type "SHOP" and the current tariff id or "".
     */
    private fun prepareTempOrder() {
        presenterScope.launch(Dispatchers.IO) {
            val cachedTempOrder = orderRepository.getTempOrderAsync()
            if (cachedTempOrder != null) {
                Timber.w("Error while temp order creation..")
                return@launch
            }

            val insertedOrderId = orderRepository.insertOrderAsync(Order("temp"))
            orderRepository.getOrder(insertedOrderId)?.run {
                uuid = UUID.randomUUID().toString()
                orderType = "SHOP"
                tariffId = this@MainProviderPresenter.tariffId ?: ""

                // updateOrder both makes this the presenter's order and persists it.
                updateOrder(this)
            }
        }
    }

    /**
     * The field is set inside the IO coroutine, right before the write, not at call time.
     */
    fun updateOrder(order: Order) {
        presenterScope.launch(Dispatchers.IO) {
            this@MainProviderPresenter.order = order
            orderRepository.updateOrderAsync(order)
        }
    }

    /**
     * Lets callers avoid an UninitializedPropertyAccessException on order.
     */
    fun isOrderInitialized(): Boolean {
        return this::order.isInitialized
    }
}
