/*
 * Drives the taxi order screen. It keeps one draft order in the order repository, along with its
 * address list and the chosen tariff, and pushes each change to the Moxy view state. On first
 * attach it loads the profile and initialises the view. checkOrderAndAddress then does one of
 * three things: it hands a single active order to tracking, restores a stored draft, or creates a
 * new draft carrying the first stored tariff. Tariff and tariff group requests replace the stored
 * tariffs and reselect one, which rewrites the order's tariff fields that the price, costing and
 * create requests later read back. Car and map object responses show nearby vehicles and schedule
 * a main-thread task that fetches their arrival durations to the first address.
 */
package com.veltalix.demorestaurant.ui.main.taxi.fragments

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Car
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Passenger
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.boat.Boat
import com.veltalix.demorestaurant.data.model.boat.Dock
import com.veltalix.demorestaurant.data.model.map_objects.OnMapAttachable
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffGroup
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestStatusListener
import com.veltalix.demorestaurant.data.network.ResponseError
import com.veltalix.demorestaurant.data.network.response.CarsItem
import com.veltalix.demorestaurant.data.network.response.CostingOrderResult
import com.veltalix.demorestaurant.data.network.response.boats.GetMapObjects
import com.veltalix.demorestaurant.data.network.response.geo.ReverseItem
import com.veltalix.demorestaurant.data.network.response.order.CostResult
import com.veltalix.demorestaurant.data.network.response.order.CreateOrderResult
import com.veltalix.demorestaurant.data.network.response.order.OrderInfo
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffGroupListResult
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffResponse
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.CarItemToCarMapper
import com.veltalix.demorestaurant.data.storage.mappers.MapObjectsMapper
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffGroupResponseToTariffGroupMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.HashMD5
import com.veltalix.demorestaurant.util.RoundUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import timber.log.Timber

/**
 * Holds the screen's state between calls. order is lateinit, so checkOrderAndAddress or
 * prepareTempOrder must run before any method that reads it. createOrder, requestOrderInfo,
 * getOrderPrice, getCarsRequest and requestDistance dereference profile with !!, so they rely on
 * checkProfileUpdates having stored a profile first, which onFirstViewAttach does.
 */
class MainPresenter(
    val context: Context,
    private val carItemToCarMapper: CarItemToCarMapper,
    private val geoRepository: GeoRepository,
    private val mapObjectsMapper: MapObjectsMapper,
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository,
    private val preferencesHelper: PreferencesHelper,
    private val tariffResponseToTariffMapper: TariffResponseToTariffMapper,
    private val tariffOptionToOptionMapper: TariffOptionToOptionMapper,
    private val tenantRepository: TenantRepository,
    private val reverseAddressToAddressMapper: ReverseAddressToAddressMapper,
    private val tariffGroupResponseToTariffGroupMapper: TariffGroupResponseToTariffGroupMapper
) : MvpPresenter<MainView>() {

    /** Переменные **/
    lateinit var order: Order
    /**
     * Starts as a single placeholder entry so that index 0 always exists. requestDistance reads
     * index 0 as the pickup point. The field is replaced as a whole list, never edited in place;
     * requestReverse copies it before changing the first entry.
     */
    private var addressList: List<Address>
    var profile: Profile? = null
    var tariff: Tariff? = null
    /**
     * Holds four fake tariffs until refreshTariffList or a costing response replaces it with the
     * tariffs read from the repository.
     */
    var tariffList: List<Tariff>

    /**
     * Filled from the full stored tariff list after each successful tariff list request.
     * costingRequest writes prices into these objects and saves them. While it is still empty,
     * costing results match nothing and no prices are stored.
     */
    private var tariffResList: List<Tariff> = listOf()

    var tariffGroup: TariffGroup? = null
    /**
     * Each pair is (selected flag, group). It starts with two unselected default groups, which the
     * view shows while the group request is running.
     */
    var tariffGroupList: MutableList<Pair<Boolean, TariffGroup>>

    /**
     * Stored exactly as given to updateMarker. Because updateMarker passes it on with !!, a null
     * argument throws there.
     */
    private var marker: Pair<Boolean, Pair<Boolean, String>>? = null

    /** TaxiCreate Requests **/
    private var distanceMatrixDisposable: Disposable? = null
    /**
     * Stays null until the first car or map object response creates a main-looper handler. Until
     * then, the postDelayed calls made through ?. do not schedule anything.
     */
    private var requestDistanceHandler: Handler? = null
    /**
     * The last distance or empty-duration task that was scheduled, kept so that the next response
     * can remove it from the handler before scheduling a new one.
     */
    private var requestDistanceTask: Runnable? = null
    private var showProgressTask: Runnable? = null

    /** Определение закрепленного за экраном города **/
    var currentCity: City? = null

    /** Инициализация **/
    init {
        // Four fake entries let the tariff row show placeholders before any real tariff is loaded.
        tariffList = List(4) { Tariff.createFakeInstance() }

        // Two default groups, neither one selected, stand in for the groups until
        // getTariffGroupListRequest replaces them.
        tariffGroupList = MutableList(2) { Pair(false, TariffGroup.defaultInstance()) }

        // This placeholder pickup shows the loading text. prepareTempOrder binds it to the new
        // order, and requestReverse replaces it while the list has at most one entry.
        addressList = arrayListOf(
            Address(
                true, "FAKE",
                context.getString(R.string.loading)
            )
        )
    }

    /**
     * The profile is read before viewState.init, so any call that init leads back into this
     * presenter already finds profile set.
     */
    override fun onFirstViewAttach() {
        checkProfileUpdates()
        viewState.init()
    }

    /** Группа функций для отслеживания профиля **/

    fun fetchProfile(): Profile {
        // Reads from the repository on every call, with no copy kept here. checkProfileUpdates and
        // refreshProfile decide what gets stored.
        return profileRepository.getProfile()
    }

    /**
     * Compares the new profile with the one held before. For example, on the first call profile is
     * null, so the map is never restarted; on later calls it restarts only when the map setting
     * differs. The new profile is then stored and shown either way.
     */
    fun checkProfileUpdates() {
        val newProfile = fetchProfile()

        this.profile?.let {
            if (it.map != newProfile.map) {
                viewState.restartMap(newProfile.map)
            }
        }

        this.profile = newProfile

        viewState.showProfile(profile)
    }

    /** Проверка активного заказа **/
    fun checkOrderAndAddress(withActiveOrder: Boolean) {
        // A placed order keeps its row with the server's status: an ended one would be read as the
        // draft below and sent again with its key, so it is marked obsolete and cleared, and a new
        // draft is made.
        orderRepository.getTempOrderList().filter { it.status == "completed" || it.status == "rejected" }.forEach { orderRepository.setOrderStatus(it.orderId, "unknown") }
        orderRepository.clearObsoleteOrders()
        when {
            // The active order is used only when exactly one exists and the caller asks for it.
            // With two or more, or with withActiveOrder false, control falls through to the draft
            // branch.
            orderRepository.getActiveOrderList().size == 1 && withActiveOrder -> {
                orderRepository.getActiveOrder()?.let { activeOrder ->
                    order = activeOrder

                    // An offered-price order counts as TAXI_OFFERED only while its status is still
                    // new. For example, a TAXI_OFFERED order with any other status is tracked as
                    // TAXI, while SHOP orders keep their type.
                    val orderType = when {
                        activeOrder.orderType == "TAXI_OFFERED" && activeOrder.status == "new" -> "TAXI_OFFERED"
                        activeOrder.orderType == "SHOP" -> "SHOP"
                        else -> "TAXI"
                    }

                    viewState.startTracking(
                        activeOrder.orderId, activeOrder.orderNumber, orderType, activeOrder.status, null
                    )
                }
            }
            // Restores the stored draft. The repository is queried again for it and for its
            // addresses, so each value is read twice.
            orderRepository.getTempOrder() != null -> {
                order = orderRepository.getTempOrder()!!

                // When the draft has no stored addresses, addressList keeps whatever it held
                // before, such as the loading placeholder, and only an error is logged.
                if (orderRepository.getAddresses(order.id).isNotEmpty())
                    addressList = orderRepository.getAddresses(order.id)!!
                else
                    Timber.e("addresses by order is null!")

                // This may leave tariff null if the order's tariff id is no longer among the
                // stored tariffs.
                tariff = tenantRepository.getTariff(order.tariffId)

                // Passing true asks the view to request a new cost for the restored route.
                viewState.showAddressList(addressList, true)
            }
            else -> prepareTempOrder()
        }
    }

    /** Подготовка к первому запуску **/
    fun prepareTempOrder() {
        // This does nothing if a draft already exists, so a repeated call never inserts a second
        // temp order.
        if (orderRepository.getTempOrder() == null) {
            viewState.onFirstLaunch()

            // The id returned by the insert is used to read the row back; the !! assumes the row
            // can be read right after the insert. The UUID is set only in memory and is saved by
            // the updateOrder call below.
            val orderId = orderRepository.insertOrder(Order("temp"))
            order = orderRepository.getOrder(orderId)!!.apply {
                uuid = UUID.randomUUID().toString()
            }

            // The first stored tariff becomes the selection and is copied into the order. With no
            // stored tariffs, the order keeps no tariff and tariff stays null.
            if (tenantRepository.getTariffList().isNotEmpty()) {
                val firstTariff = tenantRepository.getTariffList()[0].apply {
                    isSelected = true
                }
                order.apply {
                    tariffId = firstTariff.tariffId
                    tariffName = firstTariff.tariffName
                }
                tariff = firstTariff
            } else {
                Timber.e("Tariff list from database is empty")
            }

            // Saves the UUID and tariff fields and shows the order before the addresses are
            // written.
            updateOrder(order)

            // Binds each address to the new order row: position is its list index, and hash is
            // built from street, house and label. On a fresh presenter this covers only the
            // loading placeholder at position 0.
            addressList.forEachIndexed { index, address ->
                address.orderId = orderId
                address.position = index
                address.hash = HashMD5.getHash(address.street+address.house+address.label)
            }

            // The write runs in a coroutine on the IO dispatcher, and then the view is asked for a
            // cost request.
            updateAddresses(addressList, true)
        }
    }

    /**
     * The time is set on the in-memory order, saved and shown in one step.
     */
    fun prepareOrderTime(orderTime: String) {
        order.apply {
            this.orderTime = orderTime
            updateOrder(this)
        }
    }

    /**
     * Unlike checkProfileUpdates, this replaces the stored profile without comparing maps or
     * notifying the view.
     */
    fun refreshProfile() {
        profile = fetchProfile()
    }

    /**
     * Only the given tariff's isSelected flag is set here; the flags of the other tariffs are
     * assigned in refreshTariffList and costingRequest.
     */
    fun onTariffSelected(tariff: Tariff) {
        tariff.isSelected = true
        this.tariff = tariff
        // The wishes row shows for a tariff with options, marked when some of them are selected.
        viewState.showTariffOptionsAllowed(tariff.optionList.isNotEmpty(), tenantRepository.getSelectedTariffOptionList(tariff.tariffId).isNotEmpty())
        // The price and create requests read the tariff from the order held here.
        order.apply { tariffId = tariff.tariffId; tariffName = tariff.tariffName }

        // Saving the tariff fields runs on IO. The in-memory order was already updated above, so
        // requests made before the write completes still see the new tariff.
        presenterScope.launch(Dispatchers.IO) {
            /** Обновление данные тарифа **/
            updateOrderTariffData(order, tariff.tariffId, tariff.tariffName, tariff.tariffType).join()
        }
    }

    /**
     * Joins the names of the selected options with a comma and a space. For example, options A, B
     * and C give "A, B, C"; with no selected options the result is an empty string.
     */
    fun getTariffOptionNames(tariffId: String): String {
        val selectedOptionsList = tenantRepository.getSelectedTariffOptionList(tariffId)

        return buildString {
            selectedOptionsList.forEachIndexed { index, tariffOption ->
                append(tariffOption.name)
                if (index < selectedOptionsList.lastIndex)
                    append(", ")
            }
        }
    }

    /**
     * Rebuilds every flag so that only pairs whose group equals the given one are true, using
     * TariffGroup's equality. The view is not notified here.
     */
    fun onTariffGroupSelected(tariffGroup: TariffGroup) {
        this.tariffGroup = tariffGroup

        tariffGroupList.forEachIndexed { index, pair ->
            tariffGroupList[index] = Pair(pair.second == tariffGroup, pair.second)
        }
    }

    /**
     * Does nothing when no profile is loaded.
     */
    fun requestReverse(latLng: LatLng) {
        profile?.let { profile ->
            geoRepository.getReverseRequest(profile, latLng, "1", object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) { }

                override fun onSuccess(list: List<Any>) {
                    var address = Address()
                    // The unchecked cast is guarded by all(), which is true for an empty list. An
                    // empty response therefore gives an empty reverseList and marks the address as
                    // GPS, whereas a list holding any other type leaves the default Address
                    // untouched.
                    val reverseList = if (list.all { it is ReverseItem }) list as List<ReverseItem> else null

                    if (reverseList != null) {
                        if (list.isNotEmpty()) {
                            val item = reverseList[0]
                            address = reverseAddressToAddressMapper.responseToCached(item.address)
                        } else {
                            address.isGps = true
                        }
                    }

                    // An address without a label falls back to the GPS text before the coordinates
                    // are added.
                    if (address.label.isEmpty()) {
                        address.label = context.getString(R.string.address_by_gps)
                    }

                    address.lat = latLng.latitude.toString()
                    address.lon = latLng.longitude.toString()
                    address.useType = "REVERSE"

                    // The pickup is replaced only while the route has at most one point, so a
                    // lookup that finishes after more points were added does not overwrite the
                    // first address.
                    if (addressList.size <= 1) {
                        if (address.isGps) {
                            val gpsAddress = context.getString(R.string.address_by_gps)
                            address.label = gpsAddress
                            address.street = gpsAddress
                            address.city = ""
                            // The hash includes latitude and longitude, so two GPS pickups at
                            // different points get different hashes even though their labels are
                            // the same.
                            address.hash = HashMD5.getHash(address.city + address.street + address.house + address.label + address.lat + address.lon)
                        }
                        val updatedList = addressList.toMutableList()
                        updatedList[0] = address
                        addressList = updatedList

                        updateAddresses(addressList, true)
                    }
                }

                // On failure, the same GPS-labelled pickup is built from the coordinates alone,
                // again only when the route has at most one point.
                override fun onError(throwable: Throwable) {
                    if (addressList.size <= 1) {
                        val address = Address().apply {
                            label = context.getString(R.string.address_by_gps)
                            street = label
                            lat = latLng.latitude.toString()
                            lon = latLng.longitude.toString()
                            city = ""
                            useType = "REVERSE"
                            hash = HashMD5.getHash(city + street + house + label + lat + lon)
                        }

                        val updatedList = addressList.toMutableList()
                        updatedList[0] = address
                        addressList = updatedList

                        updateAddresses(addressList, true)
                    }
                }
                override fun onPostExecute() {}
            })
        }
    }

    /** Создание заказа **/
    fun createOrder(price: String?, quantity: String?, requirePayment: Boolean) {

        // Sends a copy of the address list and the in-memory order. The profile must already be
        // loaded because of the !!.
        orderRepository.createOrderRequest(
            context, order, null, profile!!, addressList.toMutableList(), null, requirePayment,
            order.passenger, null, null, null, null, quantity, null, price,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onSuccess(result: CreateOrderResult) {
                    // The server id and any offered price are written into the order before it is
                    // saved. Later, summaryCost being non-null is what marks the order as
                    // TAXI_OFFERED.
                    order.orderId = result.orderId.toString()

                    price?.let {
                        order.summaryCost = it
                    }

                    updateOrder(order)

                    // A value of 1 means the order waits for prepayment, so the view is switched
                    // into its order-info checking mode and requestOrderInfo finishes the flow
                    // later. Any other value stores status, number and type and goes straight to
                    // tracking.
                    when(result.waitingForPrepayment) {
                        1 -> {
                            viewState.initCheckingOrderInfo(true, false)
                        }
                        else -> {
                            order.status = result.type
                            order.orderNumber = result.orderNumber ?: ""

                            // Passing a price means the client offered its own fare, so the order
                            // type becomes TAXI_OFFERED; otherwise it is TAXI.
                            order.orderType = when {
                                price != null -> "TAXI_OFFERED"
                                else -> "TAXI"
                            }

                            updateOrder(order)

                            // After an order is placed, the car model filters of every tariff are
                            // reset.
                            resetAllCheckedCarModelList()

                            startTracking()
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is IOException -> {
                            Timber.w("Prepare repeating feature..")

                            viewState.showNetworkErrorDialog(object : RequestStatusListener {
                                override fun onRepeat() {
                                    createOrder(price, quantity, requirePayment)
                                }
                            })
                        }
                        is ResponseError -> {
                            // For this error the message names the earliest allowed time, which is
                            // now plus the tariff's minPreOrderTime minutes, formatted as HH:mm.
                            // For example, at 14:50 with 30 minutes it shows 15:20. Without a
                            // stored tariff it falls back to the generic description.
                            val message = if (throwable.info == "BAD_MIN_PRE_ORDER_TIME_TARIFF") {
                                val tariff = tenantRepository.getTariff(order.tariffId)

                                if (tariff != null) {
                                    val calendar = Calendar.getInstance().apply {
                                        add(Calendar.MINUTE, tariff.minPreOrderTime.toInt())
                                    }
                                    val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                                    val orderAvailableTime = sdf.format(calendar.time)

                                    context.getString(R.string.error_bad_min_time_tariff_specific, orderAvailableTime)
                                } else {
                                    context.getString(ErrorUtils.getErrorDescription(throwable))
                                }
                            } else {
                                context.getString(ErrorUtils.getErrorDescription(throwable))
                            }

                            viewState.showScreenState(ScreenState.Warning(message))
                        }
                        else -> {
                            val message = context.getString(R.string.error_internal)
                            viewState.showScreenState(ScreenState.Warning(message))
                        }
                    }
                }

                override fun onPostExecute() {}
            }
        )
    }

    /**
     * Asks for the state of an order waiting for prepayment. The rejected check comes first, so a
     * rejected order shows the warning even if its prepayment flag is 0.
     */
    fun requestOrderInfo() {
        orderRepository.requestOrderInfo(
            profile = profile!!, withRouteLine = false,
            orderId = order.orderId, orderType = order.orderType ?: "TAXI",
            listener = object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {

                }

                override fun onSuccess(result: OrderInfo) {
                    when {
                        result.statusGroup == "rejected" -> {
                            viewState.initCheckingOrderInfo(processing = false, shouldStartTracking = false)
                            viewState.showOrderCreationWarning()
                        }
                        // Once prepayment is no longer awaited, the server's status, id and number
                        // are copied into the order and the view is told to start tracking. In
                        // every other case nothing is changed.
                        result.waitingPrepayment == 0 -> {
                            order.status = result.statusGroup
                            order.orderId = result.orderId.toString()
                            order.orderNumber = result.orderNumber ?: ""
                            // The type is derived from summaryCost, which createOrder set only
                            // when a price was offered.
                            order.orderType = if (order.summaryCost != null) "TAXI_OFFERED" else "TAXI"

                            updateOrder(order)

                            viewState.initCheckingOrderInfo(processing = false, shouldStartTracking = true)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}
            }
        )
    }

    /**
     * Shows success and hands the order to tracking. The type is derived here from summaryCost
     * rather than read from order.orderType.
     */
    fun startTracking() {
        viewState.showScreenState(ScreenState.Success())

        val orderType = when {
            order.summaryCost != null -> "TAXI_OFFERED"
            else -> "TAXI"
        }

        viewState.startTracking(
            order.orderId, order.orderNumber, orderType, order.status, order.summaryCost
        )
    }

    /**  Обновление значений карты **/

    fun updateMarker(pair: Pair<Boolean, Pair<Boolean, String>>?) {
        this.marker = pair

        viewState.showMarker(this.marker!!)
    }

    /** Обновление значений **/

    fun updateProfile(profile: Profile) {
        this.profile = profile
        profileRepository.updateProfile(profile)

        viewState.showProfile(profile)
    }

    /**
     * Every in-memory order change that must persist goes through here: the repository is written
     * first, then the view is refreshed.
     */
    fun updateOrder(order: Order) {
        orderRepository.updateOrder(order)

        viewState.showOrder(order)
    }

    /**
     * Returns the Job so that onTariffSelected can join it. A null id or type is stored as an
     * empty string.
     */
    private fun updateOrderTariffData(order: Order, tariffId: String?, tariffName: String, tariffType: String?) = presenterScope.launch(Dispatchers.IO) {
        orderRepository.updateOrderTariffData(order.id, tariffId ?: "", tariffName, tariffType ?: "")
    }

    /**
     * The field is reassigned inside the launched coroutine, not before it. Code that reads
     * addressList right after this call may still see the old list until the IO block runs.
     */
    fun updateAddresses(addressList: List<Address>, isShouldCostRequest: Boolean) {
        presenterScope.launch(Dispatchers.IO) {
            this@MainPresenter.addressList = addressList

            // The addresses are written before the view is told, so a cost request triggered by
            // the view finds them saved.
            orderRepository.updateAddressList(addressList, order.id)

            withContext(Dispatchers.Main) {
                viewState.showAddressList(addressList, isShouldCostRequest)
            }
        }
    }

    /**
     * The comment is saved through its own repository call rather than updateOrder.
     */
    fun updateOrderComment(comment: String) {
        order.comment = comment

        orderRepository.setOrderComment(order.id, comment)

        viewState.showOrder(order)
    }

    /**
     * The passenger is kept only on the in-memory order, which createOrder and getOrderPrice read
     * when they send the request.
     */
    fun updateOrderPassenger(passenger: Passenger?) {
        order.passenger = passenger

        viewState.showOrder(order)
    }

    /** Читаем список тарифов из локальной базы, проверяем изменения в городе **/

    fun isCityChanged(city: City?) : Boolean {
        // Records the city and reports whether it differs from the previous one. For example, two
        // calls with the same city return true and then false, and a first call with null returns
        // false because currentCity starts as null.
        val isCityChanged = city != currentCity
        currentCity = city

        return isCityChanged
    }

    /**
     * Returns an empty list while no city has been recorded.
     */
    fun getLocalTariffList(): List<Tariff> {
        return currentCity?.let { tenantRepository.getCityTariffList(it.cityId) } ?: listOf()
    }

    fun getClientHistoryAddress(profile: Profile) {
        tenantRepository.getClientHistoryAddress(profile)
    }

    /**
     * Clears the selection, the in-memory list and the stored tariffs together.
     */
    fun clearTariffList() {
        tariff = null
        tariffList = listOf()
        tenantRepository.deleteTariffList()
    }

    /**  Запрос списка доступных машин для значка запроса **/

    fun getCarsRequest(latLng: LatLng) {
        // Does nothing without a selected tariff. The profile must be loaded because of the !!.
        tariff?.let { tariff ->
            val profile = this.profile!!
            val checkedCarModelList = tenantRepository.getCheckedCarModelList(tariff.tariffId)

            tenantRepository.getCarsRequest(
                profile, latLng, checkedCarModelList, tariff, profile.paymentType, object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) { }

                    override fun onSuccess(list: List<Any>) {
                        val responseList = if (list.all { it is CarsItem }) list as List<CarsItem> else null

                        responseList?.let {
                            val availableCars = carItemToCarMapper.responseToCachedList(responseList)

                            viewState.showCarList(availableCars)

                            val busyCarList: MutableList<Car> = arrayListOf()

                            for (i in availableCars) {
                                if (!i.isFree) continue

                                busyCarList.add(i)
                                if (busyCarList.size == 10) break
                            }

                            busyCarList.addAll(availableCars)

                            // The previous duration subscription is disposed so that a slower
                            // earlier response cannot overwrite durations for the new cars.
                            distanceMatrixDisposable?.dispose()

                            if (busyCarList.isNotEmpty()) {
                                // The task scheduled by the previous response is removed from the
                                // handler it was posted to.
                                requestDistanceTask?.let { requestDistanceHandler?.removeCallbacks(it) }

                                val requestDistanceRunnable = requestDistance(availableCars)
                                requestDistanceHandler?.postDelayed(requestDistanceRunnable, 600)

                                // A new main-looper handler runs the distance task right away and
                                // is kept, along with the task, so that the next response can
                                // cancel it.
                                Handler(Looper.getMainLooper()).apply {
                                    post(requestDistanceRunnable)
                                }.also { handler ->
                                    requestDistanceHandler = handler
                                    requestDistanceTask = requestDistanceRunnable
                                }

                            } else {
                                // When no cars are returned, the view gets an empty duration list
                                // after 300 ms, posted on the handler kept from earlier responses.
                                val noCarDistanceRunnable = Runnable { viewState.showCarsDuration(ArrayList()) }
                                requestDistanceHandler?.postDelayed(noCarDistanceRunnable, 300)
                                requestDistanceTask = noCarDistanceRunnable
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                    override fun onPostExecute() {}
                }
            )
        }
    }

    /**  Запрос списка доступных машин и лодок для значков запросов **/

    fun getMapObjectsRequest(latLng: LatLng) {
        // Returns silently when there is no selected tariff or no profile.
        tariff?.let { tariff ->
            val profile = this.profile ?: return

            val checkedCarModelList = tenantRepository.getCheckedCarModelList(tariff.tariffId)
            tenantRepository.getMapObjectsRequest(
                profile, latLng, checkedCarModelList, tariff, profile.paymentType, object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) { }

                    override fun onSuccess(result: GetMapObjects?) {
                        if (result != null) {
                            val objects = mapObjectsMapper.responseToCached(result)
                            val busyCarObjectList: MutableList<Car> = arrayListOf()

                            val availableObjects = arrayListOf<OnMapAttachable>()

                            // Only free cars are shown, at most the first 10 of them, while every
                            // dock and boat is shown. For example, 15 free cars and 2 docks give
                            // 12 objects on the map.
                            objects.forEach { mapObject ->
                                when (mapObject) {
                                    is Car -> {
                                        if (mapObject.isFree && busyCarObjectList.size < 10) {
                                            availableObjects.add(mapObject)
                                            busyCarObjectList.add(mapObject)
                                        }
                                    }
                                    is Dock -> { availableObjects.add(mapObject) }
                                    is Boat -> { availableObjects.add(mapObject) }
                                }
                            }

                            viewState.showCarList(availableObjects.toList())

                            distanceMatrixDisposable?.dispose()

                            if (busyCarObjectList.isNotEmpty()) {
                                requestDistanceTask?.let { requestDistanceHandler?.removeCallbacks(it) }

                                // Durations are requested only for the shown cars, not for docks
                                // or boats.
                                val requestDistanceRunnable = requestDistance(busyCarObjectList)
                                requestDistanceHandler?.postDelayed(requestDistanceRunnable, 600)

                                Handler(Looper.getMainLooper()).apply {
                                    post(requestDistanceRunnable)
                                }.also { handler ->
                                    requestDistanceHandler = handler
                                    requestDistanceTask = requestDistanceRunnable
                                }

                                showProgressTask?.let { requestDistanceHandler?.removeCallbacks(it) }

                                showProgressTask = Runnable { viewState.showMarker(Pair(false, Pair(false, "-1"))) }
                            } else {
                                val noCarDistanceRunnable = Runnable { viewState.showCarsDuration(ArrayList()) }
                                requestDistanceHandler?.postDelayed(noCarDistanceRunnable, 300)
                                requestDistanceTask = noCarDistanceRunnable
                            }
                        } else {
                            // A null response leaves the map and the durations as they were.
                            Timber.w("Map objects is empty")
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                    }

                    override fun onPostExecute() {}
                }
            )
        }
    }

    /**  Запрос времени подачи машин на карте **/

    private fun requestDistance(carList: List<Car>): Runnable {
        // Runs on the main looper. It does nothing while the first address is empty, because the
        // durations are measured to that point.
        return Runnable {
            if (!addressList[0].isAddressEmpty()) {
                // The request is subscribed on a new thread and observed on the main thread. The
                // disposable is kept so the next car response can dispose it.
                distanceMatrixDisposable = geoRepository.getDistanceMatrix(
                    profile!!,
                    carList,
                    addressList[0].location
                )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        val sizeList = mutableListOf<Int>()
                        // Results without a duration are skipped, so the list can be shorter than
                        // the car list. The remaining values keep the response order.
                        response.result.forEach { result ->
                            result.duration?.let { time ->
                                sizeList.add(time)
                            }
                        }

                        viewState.showCarsDuration(sizeList)
                    }, { it.printStackTrace() })
            }
        }
    }

    /**  Запрос списка активных тарифов **/

    fun getTariffListRequest() {
        // The selection is cleared first, so the refresh after a successful load picks the first
        // tariff.
        tariff = null
        tariffGroup = null

        val profile = this.profile ?: return

        // A cityId of "0" stops the request before anything is shown or sent.
        if (profile.cityId == "0") {
            Timber.e("Profile city is empty, maybe preparing for the creation of a temp order?")
            return
        }

        tenantRepository.getTariffList(profile, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)

                // Four fake tariffs stand in for the list while the request runs.
                val tariffList: MutableList<Tariff> = arrayListOf()
                for (i in 0 until 4) { tariffList.add(Tariff("", Tariff.TARIFF_TYPE_FAKE)) }

                viewState.showTariffList(tariffList, false)
            }

            override fun onSuccess(items: List<Any>) {
                // The time of the last successful load is saved under the key save_tariff.
                preferencesHelper.saveText("save_tariff", Date().time.toString())

                // Stored tariffs, options and bonus data are all deleted before the new ones are
                // inserted. If any item is not a TariffResponse, the store stays empty.
                tenantRepository.deleteTariffList()
                tenantRepository.deleteTariffOptions()
                tenantRepository.deleteBonusDataList()

                if (items.all { it is TariffResponse }) {
                    items as List<TariffResponse>
                    items.forEach { response ->
                        val tariff = tariffResponseToTariffMapper.responseToCached(response)
                        val optionList = arrayListOf<TariffOption>()

                        // Each option is saved on its own and also attached to the tariff before
                        // the tariff itself is inserted.
                        response.additionalOptions.forEach {
                            val cachedOption = tariffOptionToOptionMapper.responseToCached(it)
                            tenantRepository.insertTariffOption(cachedOption)
                            optionList.add(cachedOption)
                        }

                        tariff.optionList = optionList

                        tenantRepository.insertTariff(tariff)

                        tariff.bonusData?.let { tenantRepository.insertBonusData(it) }
                    }
                }

                // This reloads the objects that costingRequest will later price.
                tariffResList = tenantRepository.getTariffListFull()

                refreshTariffList(null)

                viewState.showScreenState(ScreenState.Success())
            }

            // Network failures offer a retry that reruns the whole request. Other errors are only
            // printed.
            override fun onError(throwable: Throwable) {
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            getTariffListRequest()
                        }
                    })
                }
                throwable.printStackTrace()
            }

            override fun onPostExecute() {}
        })
    }

    /**  Запрос списка тарифных групп **/

    fun getTariffGroupListRequest() {
        // Uses a freshly read profile rather than the stored one.
        tenantRepository.getTariffGroupList(fetchProfile(), object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                // The current list is shown while loading, which on a fresh presenter means the
                // two default placeholders.
                viewState.showTariffGroupList(tariffGroupList)
            }

            override fun onSuccess(list: List<Any>) {
                val responseList = if (list.all { it is TariffGroupListResult }) list as List<TariffGroupListResult> else null

                responseList?.let {
                    tenantRepository.deleteTariffGroupList()

                    val tariffGroupList = tariffGroupResponseToTariffGroupMapper.responseToCachedList(responseList)
                    val existedGroupList = arrayListOf<TariffGroup>()
                    val pairList = arrayListOf<Pair<Boolean, TariffGroup>>()

                    // Keeps only groups that have stored tariffs, so this relies on the tariff
                    // list having been saved first.
                    tariffGroupList.forEach {
                        if (tenantRepository.getTariffListOfGroup(it.groupId).isNotEmpty()) existedGroupList.add(it)
                    }

                    if (existedGroupList.isNotEmpty()) {
                        for ((index, group) in existedGroupList.withIndex()) {
                            tenantRepository.insertTariffGroup(group)

                            // When a group was already chosen, the pair with the same groupId is
                            // flagged; otherwise the first kept group is flagged.
                            val pair = when {
                                tariffGroup !== null -> Pair(
                                    group.groupId == tariffGroup?.groupId,
                                    group
                                )
                                else -> {
                                    Pair(
                                        index == 0,
                                        group
                                    )
                                }
                            }

                            pairList.add(pair)
                        }

                        // tariffGroup is then set to the first kept group, and the tariffs are
                        // refreshed for that group's id.
                        this@MainPresenter.tariffGroupList = pairList
                        tariffGroup = existedGroupList[0]

                        viewState.showTariffGroupList(pairList)
                        refreshTariffList(pairList[0].second.groupId)
                    } else {
                        viewState.showTariffGroupList(listOf())
                        refreshTariffList(null)
                    }

                    viewState.showScreenState(ScreenState.Success())
                }
            }

            override fun onError(throwable: Throwable) {
                if (throwable is IOException) {
                    viewState.showNetworkErrorDialog(object : RequestStatusListener {
                        override fun onRepeat() {
                            getTariffGroupListRequest()
                        }
                    })
                }
            }

            override fun onPostExecute() {}
        })
    }

    /**  Обновление списка тарифов **/

    fun refreshTariffList(groupId: String?) {
        // Lists the tariffs of the given group, or all stored tariffs when groupId is null, and
        // flags the current tariff. With no current tariff, the first entry is flagged.
        val tariffList: MutableList<Tariff> = arrayListOf()
        var haveLongName = false

        val list = groupId?.let { tenantRepository.getTariffListOfGroup(it) } ?: tenantRepository.getTariffListFull()

        list.forEachIndexed { index, tariff ->
            tariff.isSelected = if (this.tariff == null) index == 0 else tariff == this.tariff

            // A name of 20 or more characters sets haveLongName, which tells the view to lay the
            // list out for long names.
            if (tariff.tariffName.length >= 20) {
                haveLongName = true
            }

            tariffList.add(tariff)
        }

        this.tariffList = tariffList

        viewState.showTariffList(tariffList, haveLongName)

        if (tariffList.isNotEmpty()) {
            // Because && binds tighter than ||, the first tariff is selected when there is no
            // current tariff, or when a group is given and the current tariff belongs to another
            // group. For example, a current tariff in group 2 refreshed with group 5 switches to
            // group 5's first tariff, while a null group keeps it.
            if (tariff == null || groupId != null && tariff?.tariffGroupId != groupId) {
                val firstTariff = tariffList[0].apply { isSelected = true }

                onTariffSelected(firstTariff)
            }
        } else {
            Timber.e("Tariff list is empty")
        }
    }

    /**  Отмена запроса предварительной стоимости **/

    fun cancelOrderPriceRequest() {
        orderRepository.cancelOrderPriceRequest()
    }

    /**  Запрос предварительной стоимости **/

    fun getOrderPrice() {
        // Sends a copy of the addresses and the in-memory order. The profile must be loaded
        // because of the !!.
        orderRepository.getOrderPrice(context, order, null, profile!!, addressList.toMutableList(), null, order.passenger,
            null, null, null, null, null,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {}

                override fun onSuccess(result: CostResult) {
                    result.routeLine
                    // Time and distance arrive as strings; a missing or unparseable value is shown
                    // as 0.0.
                    viewState.showOrderSummaryData(
                        result.summaryTime?.toDoubleOrNull() ?: 0.0,
                        result.summaryDistance?.toDoubleOrNull() ?: 0.0
                    )

                    viewState.updateAddressBlock(addressList)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {}
            })
    }

    /**  Прочие функции **/

    fun isCarFilerSizeEmpty(): Boolean {
        // Requires a selected tariff because of the !!. This returns true when no car model is
        // checked for it.
        val checkedCarList = tenantRepository.getCheckedCarModelList(tariff!!.tariffId)
        return checkedCarList.isEmpty()
    }

    fun resetCheckedCarModelList() {
        tenantRepository.resetCheckedCarModelList(tariff!!.tariffId)
    }

    fun resetAllCheckedCarModelList() {
        tenantRepository.resetAllCheckedCarModelList()
    }

    /**
     * Builds "brand model" pairs separated by a comma and a space. Without a selected tariff the
     * result is empty.
     */
    fun getCheckedCarModelNames(): String {
        return buildString {
            tariff?.let {
                val checkedCarModelList = tenantRepository.getCheckedCarModelList(it.tariffId)

                checkedCarModelList.forEachIndexed { index, carModel ->
                    append(carModel.brand)
                    append(" ")
                    append(carModel.model)
                    if (index < checkedCarModelList.lastIndex)
                        append(", ")
                }
            }
        }
    }

    /** Запрос полной информации о поездке, цены **/

    fun cancelCostingOrderRequest() {
        orderRepository.cancelCostingOrderRequest()
    }

    fun costingRequest() {
        // The old route line is cleared before new prices are requested.
        viewState.showRouteLine(Pair(listOf(), listOf()))

        // Only taxi and price-offering tariffs of the current city are sent. With none, or without
        // a city, no request is made.
        val tariffList = getLocalTariffList().filter { tariff ->
            tariff.tariffType == Tariff.TARIFF_TYPE_TAXI || tariff.tariffType == Tariff.TARIFF_TYPE_PRICE_OFFERING
        }

        if (tariffList.isNotEmpty()) {
            orderRepository.costingOrderRequest(fetchProfile(), order, addressList, tariffList,
                object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) { }

                    override fun onSuccess(result: CostingOrderResult) {
                        // Remote tariffs are matched to local ones by comparing the remote id as a
                        // string. Prices are rounded, and a missing isFix becomes false.
                        tariffResList.forEach { tariffLocal ->
                            result.tariffList.forEach { tariffRemote ->
                                if (tariffRemote.tariffId.toString() == tariffLocal.tariffId) {
                                    tariffLocal.predvPrice = RoundUtils
                                        .roundPrice(tariffRemote.summaryCost)
                                    tariffLocal.summaryCostNoDiscount = RoundUtils
                                        .roundPrice(tariffRemote.summaryCostNoDiscount)
                                    tariffLocal.isFix = tariffRemote.isFix ?: false

                                    // The selected tariff may be a different object from the
                                    // matching entry in tariffResList, so its price fields are set
                                    // here as well.
                                    val selectedTariffId = tariff?.tariffId
                                    if (selectedTariffId != null && tariffLocal.tariffId == selectedTariffId) {
                                        tariff?.predvPrice = RoundUtils
                                            .roundPrice(tariffRemote.summaryCost)
                                        tariff?.summaryCostNoDiscount = RoundUtils
                                            .roundPrice(tariffRemote.summaryCostNoDiscount)
                                        tariff?.isFix = tariffRemote.isFix ?: false
                                    }

                                    tenantRepository.updateTariff(tariffLocal)
                                }
                            }
                        }

                        val localTariffList = mutableListOf<Tariff>()
                        var haveLongName = false

                        // Rebuilds the shown list from every stored tariff with the same selection
                        // and long-name rules as refreshTariffList, ignoring the chosen group.
                        tenantRepository.getTariffListFull().forEachIndexed { index, tariff ->
                            tariff.isSelected = if (this@MainPresenter.tariff == null) index == 0 else tariff == this@MainPresenter.tariff

                            if (tariff.tariffName.length >= 20) {
                                haveLongName = true
                            }

                            localTariffList.add(tariff)
                        }

                        this@MainPresenter.tariffList = localTariffList

                        viewState.showTariffList(localTariffList, haveLongName)

                        // The route summary is shown only when the response includes general data.
                        result.general?.let {
                            viewState.showOrderSummaryData(it.summaryTime, it.summaryDistance)
                            viewState.updateAddressBlock(addressList)
                        }
                    }

                    // Costing errors are ignored, leaving the earlier prices on screen.
                    override fun onError(throwable: Throwable) { }

                    override fun onPostExecute() { }
                }
            )
        }
    }
}
