/*
 * Supplies the address lists shown by an autocomplete dialog, publishing each result as a whole
 * list through mAddressList, which is read as addresses. Typed text goes either to a
 * callback-based autocomplete request or to an Rx search request; the initial list for a client
 * comes from combining saved addresses, reverse-geocoded addresses near a point and history
 * addresses. Each source maps its items to Address, gives them a hash and a useType tag
 * (AUTOCOMPLETE, SAVED, REVERSE, HISTORY) and posts the list. Rx subscriptions are kept in one
 * shared disposable field that is released in onCleared.
 */
package com.veltalix.demorestaurant.ui.dialog.autocomplete

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.ClientHistoryAddressesResponse
import com.veltalix.demorestaurant.data.network.response.ClientOwnAddressResponse
import com.veltalix.demorestaurant.data.network.response.geo.AutocompleteItem
import com.veltalix.demorestaurant.data.network.response.geo.ReverseResponse
import com.veltalix.demorestaurant.data.repository.geo.GeoRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.ReverseAddressToAddressMapper
import com.veltalix.demorestaurant.util.HashMD5
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AutocompleteViewModel(
    context: Context,
    private val profileRepository: ProfileRepository,
    private val geoRepository: GeoRepository,
    private val tenantRepository: TenantRepository,
    private val reverseAddressToAddressMapper: ReverseAddressToAddressMapper
) : ViewModel() {


    /**
     * Set to Loading when a geo request starts.
     */
    private val _screenStateLiveData = MutableLiveData<ScreenState>()

    /**
     * Written only with postValue, so it can be updated from background threads; each post
     * replaces the whole list instead of appending to it.
     */
    val mAddressList = MutableLiveData<List<Address>>()
    val addresses: LiveData<List<Address>> = mAddressList
    val mText = MutableLiveData<String>()
    val text: LiveData<String> = mText

    /**
     * Results arrive through the callback rather than a returned stream, so this request is never
     * stored in the disposable field. Errors are only printed, and the list keeps its previous
     * value.
     */
    fun getAutocompleteResult(text: String, profile: Profile, coord: LatLng) {
        geoRepository.getAutoCompleteResult(profile,
            LatLng(coord.latitude, coord.longitude), text, object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    _screenStateLiveData.postValue(ScreenState.Loading)
                }

                override fun onSuccess(list: List<Any>) {
                    val suggested = ArrayList<Address>()
                    // Only handled when every item is an autocomplete item
                    (list.takeIf { items -> items.all { item -> item is AutocompleteItem } } as List<AutocompleteItem>?)?.let {
                        it.forEach { autoItem ->

                            with(
                                reverseAddressToAddressMapper.responseToCached(
                                    autoItem.address!!
                                )
                            ) {
                                // The hash is built from the concatenated city, street, house,
                                // label and coordinates, so two suggestions with identical fields
                                // get the same hash.
                                hash = HashMD5.getHash(
                                    city + street + house + label + lat + lon
                                )

                                type = autoItem.type.toString()
                                useType = "AUTOCOMPLETE"

                                // A null item type becomes an empty string for reverseType and
                                // refinement.
                                reverseType = autoItem.type ?: ""

                                refinement = autoItem.type ?: ""
                                suggested.add(this)
                            }
                        }
                        mAddressList.postValue(suggested)
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onPostExecute() {
                }
            })

    }

    /**
     * Holds the latest subscription from getSearchResult or fetchClientAddresses; each call
     * overwrites the reference.
     */
    private var disposable: Disposable? = null
    /**
     * The request is subscribed on a new thread and observed on the main thread. A failure is only
     * logged, and the list keeps its previous value.
     */
    fun getSearchResult(text: String, profile: Profile, coord: LatLng) {
        _screenStateLiveData.postValue(ScreenState.Loading)
        disposable = geoRepository.getSearchResult(profile,
            LatLng(coord.latitude, coord.longitude), text)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                Timber.d("getSearchResult: " + t.results.size)
                val list = ArrayList<Address>()
                t.results.forEach {
                    with(
                        reverseAddressToAddressMapper
                            .responseToCached(it.address!!)
                    ) {
                        // Same hashing and AUTOCOMPLETE tagging as getAutocompleteResult, with a
                        // null type mapped to an empty string.
                        hash = HashMD5.getHash(city + street + house + label + lat + lon)
                        type = it.type ?: ""
                        useType = "AUTOCOMPLETE"
                        reverseType = it.type ?: ""
                        refinement = it.type ?: ""
                        list.add(this)
                    }
                }

                mAddressList.postValue(list)
            }, { e -> Timber.e(e) })
    }

    /**
     * Builds the list in one local ArrayList that the zip function and both subscribe handlers
     * share, then posts it.
     */
    fun fetchClientAddresses(
        profile: Profile,
        coord: LatLng,
        withCurrentLocation: Boolean,
        withMapSelection: Boolean
    ) {
        val addresses = ArrayList<Address>()

        // An unauthorized profile makes no requests and gets only the placeholder entries. If both
        // flags are false, an empty list is posted.
        if (profile.authorized.not()) {
            if (withMapSelection)
                addresses.add(
                    0,
                    Address(isEmpty = true, useType = "SELECT_ON_THE_MAP")
                )
            // Adding CURRENT at index 0 after SELECT_ON_THE_MAP puts it first: with both flags
            // true the list is [CURRENT, SELECT_ON_THE_MAP].
            if (withCurrentLocation)
                addresses.add(
                    0,
                    Address(isEmpty = true, useType = "CURRENT")
                )

                mAddressList.postValue(addresses)
        } else {

            // zip emits only after all three requests succeed, and an error from any of them goes
            // straight to the error handler.
            disposable = Observable.zip(
                tenantRepository.getClientOwnAddresses(profile).toObservable(),
                tenantRepository.getClientHistoryAddress(profile).toObservable(),
                geoRepository.getReverseRequest(
                    profile,
                    LatLng(coord.latitude, coord.longitude), "3")
                    .toObservable(),
                Function3<ClientOwnAddressResponse, ClientHistoryAddressesResponse, ReverseResponse,
                        List<Address>?>
                { at, ac, ca ->
                    val ownAddresses = ArrayList<Address>()
                    // Reversing before the stable sortedBy by position keeps reversed server order
                    // within a position. For example, server order [other A, home, other B]
                    // reverses to [other B, home, other A] and sorts to [home, other B, other A].
                    at.result.asReversed().forEach {
                        val address = it.address
                        address.hash = HashMD5.getHash(
                            address.city + address.street +
                                    address.house + address.label + address.lat + address.lon
                        )
                        // Only home and work get a fixed rank (0 and 1); every other type shares
                        // rank 2.
                        address.type = it.type
                        it.let {
                            when (it.type) {
                                "home" -> {
                                    address.position = 0
                                }
                                "work" -> {
                                    address.position = 1
                                }
                                else -> address.position = 2
                            }
                        }
                        address.useType = "SAVED"
                        ownAddresses.add(address)
                    }
                    addresses.addAll(ownAddresses.sortedBy {
                        it.position
                    })
                    // Reverse results follow the saved addresses, and their result type is stored
                    // as the refinement.
                    ca.results.forEach {
                        with(reverseAddressToAddressMapper.responseToCached(it.address)) {
                            hash = HashMD5.getHash(city + street + house + label + lat + lon)

                            useType = "REVERSE"
                            refinement = it.type
                            addresses.add(this)
                        }
                    }
                    // History entries with a null address are skipped; the rest are appended after
                    // the reverse results.
                    ac.result.forEach {
                        it.address?.let {
                            it.hash = HashMD5.getHash(
                                it.city + it.street +
                                        it.house + it.label + it.lat + it.lon
                            )
                            it.type = it.type
                            it.useType = "HISTORY"
                            addresses.add(it)
                        }
                    }
                    // Returns the outer list itself. The subscriber therefore works on addresses
                    // directly and does not use res.
                    addresses
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->

                    if (withMapSelection)
                        // Placeholders are prepended only after the combined list is complete, so
                        // they come before the saved, reverse and history entries.
                        addresses.add(
                            0,
                            Address(isEmpty = true, useType = "SELECT_ON_THE_MAP")
                        )
                    if (withCurrentLocation)
                        addresses.add(
                            0,
                            Address(isEmpty = true, useType = "CURRENT")
                        )

                    mAddressList.postValue(addresses)
                }, { error ->
                    error.printStackTrace()
                    // Clearing removes entries the zip function may have added before the failure,
                    // so on error the list holds only placeholders.
                    addresses.clear()
                    if (withMapSelection) addresses.add(0, Address(isEmpty = true, useType = "SELECT_ON_THE_MAP"))
                    if (withCurrentLocation) addresses.add(0, Address(isEmpty = true, useType = "CURRENT"))
                    mAddressList.postValue(addresses)
                })
        }

    }

    override fun onCleared() {
        // Disposes only the subscription currently held in the field.
        disposable?.dispose()
        super.onCleared()
    }

}
