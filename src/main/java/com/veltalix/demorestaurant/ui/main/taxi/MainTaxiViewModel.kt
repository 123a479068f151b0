/*
 * Holds the taxi main screen's state: the profile, the active-order count, a single active order,
 * city contacts and a map location. Profile and city data come straight from the profile and
 * tenant repositories. Active orders arrive through an order repository callback, while the ping
 * and the first-city lookup run on the IO dispatcher. City contacts use the published profile's
 * cityId, so a profile should be posted before checkCityContacts runs.
 */
package com.veltalix.demorestaurant.ui.main.taxi

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.CityContact
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.order.OrderListItem
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderListItemToOrderMapper
import com.veltalix.demorestaurant.util.CollectionHelper
import io.reactivex.disposables.Disposable
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainTaxiViewModel(
    private val orderRepository: OrderRepository,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository,
    private val orderListItemToOrderMapper: OrderListItemToOrderMapper
) : ViewModel() {

    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile> = _profile

    private val _activeOrderCount = MutableLiveData<Int>()
    val activeOrderCount: LiveData<Int> = _activeOrderCount

    private val _activeOrder = MutableLiveData<Order>()
    val activeOrder: LiveData<Order> = _activeOrder

    private val _cityContactList = MutableLiveData<List<CityContact>>()
    val cityContacts: LiveData<List<CityContact>> = _cityContactList

    /**
     * Public and mutable, so the screen can write it too; prepareFirstCityLocation posts the first
     * tenant city's position here.
     */
    val currentLocation = MutableLiveData<LatLng>()

    init {
        // Publishes the stored profile at creation, so observers get one without calling
        // checkProfile.
        _profile.postValue(profileRepository.getProfile())
    }

    fun checkProfile() {
        _profile.postValue(profileRepository.getProfile())
    }

    fun loadProfile(): Profile {
        return profileRepository.getProfile()
    }

    fun checkCityContacts() {
        // postValue is applied later on the main thread, so a profile posted just before may not
        // be visible yet; with no profile, a null cityId is passed.
        _cityContactList.postValue(tenantRepository.getCityContacts(profile.value?.cityId))

    }

    fun getPing() {
        viewModelScope.launch(Dispatchers.IO) {
            // No ping is sent when the asynchronous profile lookup returns null.
            profileRepository.getProfileAsync()?.let { profileRepository.pingRequest(it) }
        }
    }


    fun requestActiveOrderCount(context: Context) {
        val profile = profileRepository.getProfile()
        // Unauthorized users send no request, so the count and active order keep their previous
        // values.
        if (profile.authorized) {
            orderRepository.getOrderList(
                context,
                profile,
                Date().time,
                1,
                20,
                1,
                "executing,pre_order,car_assigned,car_at_place,new",
                object : RequestCallbackListener {
                    override fun onSuccess(list: List<Any>) {
                        // The count is the size of this one request's result; three matching
                        // orders give 3 and clear the active order below.
                        _activeOrderCount.value = list.size
                        if (list.size == 1) {
                            // A single active order is also published as the current order
                            _activeOrder.value =
                                orderListItemToOrderMapper.responseToCachedList(
                                    with(CollectionHelper) {
                                        list.checkItemsAre<OrderListItem>()
                                    }!!
                                )[0]
                        } else {
                            // Zero or several active orders leave no single current order.
                            _activeOrder.value = null
                        }
                    }

                    override fun onPreExecute(disposable: Disposable) {
                    }

                    override fun onError(throwable: Throwable) {
                        // On failure the previously published count and order stay as they were.
                        throwable.printStackTrace()

                    }

                    override fun onPostExecute() {
                    }
                })
        }
    }


    fun prepareFirstCityLocation() {
        viewModelScope.launch(Dispatchers.IO) {
            val tenantCityListAsync = tenantRepository.getTenantCityListAsync()
            // With no tenant cities, nothing is posted.
            if (tenantCityListAsync.isNotEmpty()) {
                val index = tenantCityListAsync[0]
                val usedProfile = profileRepository.getProfile()
                // The first city's id is set on the profile before the profile is posted, so
                // profile observers see the new cityId.
                usedProfile.cityId = index.cityId
                currentLocation.postValue(index.location)
                _profile.postValue(usedProfile)
            }
        }
    }
}
