/*
 * Loads the boats offered for one tariff and flattens them into a sectioned list for a selection
 * dialog. init must run before updateData, because updateData reads the profile that init sets.
 * updateData fetches the tariff and boats off the main thread and builds itemList from the "now"
 * and "other date" sections. It then hands the list and a screen state to the view, and turns
 * warnings and errors into their own screen states.
 */
package com.veltalix.demorestaurant.ui.dialog.boats_package.filter

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.boats.BoatsForOrderResponse
import com.veltalix.demorestaurant.data.repository.boat.BoatRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.boat.BoatForOrderMapper
import com.veltalix.demorestaurant.ui.base.recyclerview.ViewHolderFactory
import com.veltalix.demorestaurant.util.ErrorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

class BoatFilterPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val boatRepository: BoatRepository,
    private val tenantRepository: TenantRepository,
    private val boatMapper: BoatForOrderMapper,
    private val tariffId: String
) : MvpPresenter<BoatFilterView>() {

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    var selectedCapacity = 1

    /**
     * updateData only appends to this list, in section order, and passes the same list object to
     * the view.
     */
    val itemList = mutableListOf<IHasId>()

    fun init(){
        profile = profileRepository.getProfile()
    }

    /**
     * Runs on the IO dispatcher; every view call switches to Main before touching the
     * view.
     */
    fun updateData(){
        presenterScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) { viewState.showScreenState(ScreenState.Loading) }
            // A tariff must exist for tariffId: tariff!! throws on null, and that exception ends
            // the coroutine before the when below, so no error state is shown.
            val tariff = tenantRepository.getTariff(tariffId)
            // Boats are requested for a fixed position
            val result = boatRepository.getBoatsForOrder(
                tariff!!,
                LatLng(55.7525246, 37.6230531),
                profile
            )
            when (result) {
                is RequestResult.Success -> {
                    // A successful result must carry a BoatsForOrderResponse; any other type makes
                    // this cast throw.
                    val data = result.data as BoatsForOrderResponse
                    val forNowList = data.result?.forNow
                    val forDateList = data.result?.forDate
                    // Null and empty lists are handled alike: the whole section, title included,
                    // is skipped.
                    if (!forNowList.isNullOrEmpty()){
                        itemList.add(ViewHolderFactory.FullSpanTitle(context.getString(R.string.dialog_boat_selection_now), 1))
                        forNowList.forEach {
                            itemList.add(boatMapper.responseToCached(it))
                        }
                    }
                    if (!forDateList.isNullOrEmpty()){
                        // The divider goes only between two non-empty sections. With two boats now
                        // and one for another date, the list is title, boat, boat, divider, title,
                        // boat: six items.
                        if (!forNowList.isNullOrEmpty()){
                            itemList.add(ViewHolderFactory.Divider(2))
                        }
                        itemList.add(ViewHolderFactory.FullSpanTitle(context.getString(R.string.dialog_boat_selection_other_date), 1))
                        forDateList.forEach {
                            itemList.add(boatMapper.responseToCached(it))
                        }
                    }

                    // This is also reached when both sections are empty, so the view gets an empty
                    // list with a Success state.
                    withContext(Dispatchers.Main) {
                        viewState.showListData(itemList)
                        viewState.showScreenState(ScreenState.Success())
                    }
                }
                is RequestResult.Warning -> {
                    // Like the success branch, this switches to Main before the view call.
                    withContext(Dispatchers.Main) { viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(result.info)))) }
                }
                is RequestResult.Error -> {
                    // The user sees a generic internal-error text, not the throwable's message.
                    result.throwable.printStackTrace()
                    withContext(Dispatchers.Main) { viewState.showScreenState(ScreenState.Error(context.getString(R.string.error_internal))) }
                }
            }
        }
    }
}
