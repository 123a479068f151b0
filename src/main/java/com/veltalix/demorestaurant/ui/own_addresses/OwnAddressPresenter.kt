/*
 * Loads and extends the user's saved address list, and reports each step to an OwnAddressView
 * through Moxy's view state. init reads the profile and its city, and it has to run first because
 * both requests pass the lateinit profile. getClientOwnAddresses turns the returned items into
 * Address objects, makes sure a home entry and a work entry exist, and sorts by position. It
 * stores the result in addressList before telling the view. createClientAddressRequest posts one
 * address and then fetches the whole list again.
 */
package com.veltalix.demorestaurant.ui.own_addresses

import android.content.Context

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressItem
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.HashMD5

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class OwnAddressPresenter(
    private val context: Context,
    private val tenantRepository: TenantRepository,
    private val profileRepository: ProfileRepository
) : MvpPresenter<OwnAddressView>() {

    /**
     * Set only by init; reading it before init runs throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    var city: City? = null
    /**
     * Each successful fetch replaces the whole list instead of editing it, and the list is ordered
     * by position 0, then 1, then 2.
     */
    var addressList: MutableList<Address> = ArrayList()

    fun init() {
        profile = profileRepository.getProfile()
        city = tenantRepository.getCity(profile.cityId)
    }

    fun getClientOwnAddresses() {
        tenantRepository.getClientOwnAddresses(profile, object : RequestCallbackListener{
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(
                    ScreenState.Warning(
                        context.getString(
                            ErrorUtils.getErrorDescription(
                                throwable
                            )
                        )
                    )
                )
            }

            // Example: items typed "work" and "gym" give [work(1), gym(2)]. No home was seen, so a
            // "FAKE" home entry goes in at index 0, which gives [home(0), work(1), gym(2)]. The
            // work insert is skipped.
            override fun onSuccess(result: List<Any>) {
                var arrayList: ArrayList<Address> = arrayListOf<Address>()
                var defaultHome = false
                var defaultWork = false

                // Items are only taken when every element is an own-address item
                @Suppress("UNCHECKED_CAST")
                (if (result.all { it is ClientOwnAddressItem }) result as List<ClientOwnAddressItem> else null)?.let {
                    for(addressItem in it){
                        val address = addressItem.address
                        // The hash input joins city, street, house, label, lat and lon as text
                        // with no separator between them.
                        address.hash = HashMD5.getHash(
                            address.city + address.street + address.house + address.label + address.lat + address.lon
                        )
                        address.type = addressItem.type
                        address.useType = "SAVED"
                        address.orderId = addressItem.id.toLong()
                        arrayList.add(address)
                        when(address.type){
                            "home" -> {
                                address.position = 0
                                defaultHome = true
                            }
                            "work" -> {
                                address.position = 1
                                defaultWork = true
                            }
                            else -> {
                                address.position = 2
                            }
                        }
                    }
                }

                if (!defaultHome) {
                    val homeAddress = Address("FAKE", "home")
                    homeAddress.position = 0
                    arrayList.add(0, homeAddress)
                }

                // Index 1 is always in range here, because the list already holds at least one
                // entry: either a real home or the one inserted above.
                if (!defaultWork) {
                    val workAddress = Address("FAKE", "work")
                    workAddress.position = 1
                    arrayList.add(1, workAddress)
                }

                // sortBy is stable, so duplicates such as two "home" items keep the order the
                // server sent.
                arrayList.sortBy { it.position }

                // The list is assigned before showAddressList is sent, so it is complete when that
                // command runs.
                addressList = arrayList
                viewState.showAddressList()
                viewState.showScreenState(ScreenState.Success())
            }

            override fun onPostExecute() {
            }

        })
    }

    fun createClientAddressRequest(address: Address) {
        tenantRepository.createClientOwnAddress(profile, address, object : RequestCallbackListener{
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(
                    ScreenState.Warning(
                        context.getString(
                            ErrorUtils.getErrorDescription(
                                throwable
                            )
                        )
                    )
                )
            }

            // Fetches again instead of appending, so Loading shows again and the new address gets
            // its hash and position from the same rules.
            override fun onSuccess() {
                getClientOwnAddresses()
            }

            override fun onPostExecute() {
            }

        })
    }
}
