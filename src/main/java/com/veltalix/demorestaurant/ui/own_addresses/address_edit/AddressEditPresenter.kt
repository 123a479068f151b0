/*
 * Runs the address edit screen. init loads the stored profile and its city. Update and delete
 * requests then go through the tenant repository, with callbacks that push loading, warning or
 * completion states to the view. init must run before either request, because both read the
 * lateinit profile. Both operations report success through the same onAddressUpdated call.
 */
package com.veltalix.demorestaurant.ui.own_addresses.address_edit

import android.content.Context

import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class AddressEditPresenter(private val context: Context,
        private val tenantRepository: TenantRepository,
        private val profileRepository: ProfileRepository): MvpPresenter<AddressEditView>() {

    /**
     * Set only by init, so calling updateAddressRequest or deleteAddressRequest before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    /**
     * Found by the profile's cityId; it is null until init runs.
     */
    var city: City? = null


    fun init() {
        this.profile = profileRepository.getProfile()
        this.city = tenantRepository.getCity(profile.cityId)
    }

    fun updateAddressRequest(address: Address, addressId: String) {
        tenantRepository.updateClientAddressRequest(profile, address, addressId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                // The loading state is shown when the request starts and stays until onSuccess or
                // onError changes the view.
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {

            }

            override fun onSuccess() {
                viewState.onAddressUpdated()
            }

            override fun onError(throwable: Throwable) {
                // ErrorUtils maps the throwable to a string resource id, and the stored context
                // turns that id into the warning text.
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }
        })
    }

    fun deleteAddressRequest(addressId: String) {
        tenantRepository.deleteClientOwnAddress(profile, addressId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onPostExecute() {

            }

            override fun onSuccess() {
                // Deletion reuses the update-completed callback, so the view handles an edited
                // address and a removed one the same way.
                viewState.onAddressUpdated()
            }

            override fun onError(throwable: Throwable) {
                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(throwable))))
            }
        })
    }
}
