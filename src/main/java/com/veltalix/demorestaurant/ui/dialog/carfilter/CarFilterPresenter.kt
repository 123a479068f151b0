/*
 * Loads the cars available for a tariff into the car filter dialog and saves which ones are
 * selected. On first attach, the stored profile is read and pushed to the view. getCarList then
 * either shows the tenant repository's cached cars for a tariff or, when none are cached, fetches
 * them and reports loading, error and success through the view state.
 */
package com.veltalix.demorestaurant.ui.dialog.carfilter

import android.content.Context

import com.veltalix.demorestaurant.data.model.CarModel
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.cars.AccessibleCars
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.AccessibleCarToCarModelMapper
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class CarFilterPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    private val carMapper: AccessibleCarToCarModelMapper
) : MvpPresenter<CarFilterView>() {

    /**
     * Set only in onFirstViewAttach; reading it before the first view attaches throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun getCarList(profile: Profile, tariffId: String) {
        val list = tenantRepository.getCarList(tariffId)
        // An empty cache for this tariff triggers the request; otherwise the cached cars are shown
        // directly, with no loading state.
        if (list.isEmpty()) {
            tenantRepository.getAccessibleCarListRequest(
                profile,
                tariffId,
                object : RequestCallbackListener {

                    override fun onPreExecute(disposable: Disposable) {
                        viewState.showScreenState(ScreenState.Loading)
                    }

                    // The success state is set in onSuccess, so nothing more is needed once the
                    // request ends.
                    override fun onPostExecute() = Unit

                    override fun onError(throwable: Throwable) {
                        // ErrorUtils maps the throwable to a string resource id, which is resolved
                        // here into the message shown with the error state.
                        viewState.showScreenState(ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(throwable))))
                    }

                    override fun onSuccess(list: List<Any>) {
                        val mutableList = mutableListOf<CarModel>()
                        // A response holding anything other than AccessibleCars is rejected
                        val cars = if (list.all { it is AccessibleCars }) list else null
                        carMapper.responseToCachedList(cars!! as List<AccessibleCars>).forEach { carModel ->
                            carModel.tariffId = tariffId
                            tenantRepository.insertCarModel(carModel)
                            mutableList.add(carModel)
                        }
                        viewState.showModelList(mutableList)
                        viewState.showScreenState(ScreenState.Success())
                    }
                }
            )
        } else {
            viewState.showModelList(tenantRepository.getCarList(tariffId))
        }
    }

    /**
     * Writes each model's selected state for the tariff one at a time; an empty list writes
     * nothing, and the view is never updated here.
     */
    fun updateCarCheckedState(tariffId: String, list: List<CarModel>) {
        list.forEach {
            tenantRepository.setCarModelSelectedState(tariffId, it)
        }
    }
}
