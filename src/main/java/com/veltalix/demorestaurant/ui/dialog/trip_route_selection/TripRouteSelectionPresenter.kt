/*
 * Loads the profile from ProfileRepository the first time a view attaches and sends it to the
 * route dialog, which cannot build its segment list without it. Moxy runs onFirstViewAttach once
 * per presenter, and afterwards the view state replays showProfile to any view that attaches
 * again.
 */
package com.veltalix.demorestaurant.ui.dialog.trip_route_selection

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import moxy.MvpPresenter

class TripRouteSelectionPresenter(val context: Context,
                                  private val profileRepository: ProfileRepository,
                                  private val orderRepository: OrderRepository,
                                  private val shopRepository: ShopRepository) : MvpPresenter<TripRouteSelectionView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        // Calls the view through viewState, so the profile is kept for replay even if no view is
        // attached at this moment.
        viewState.showProfile(profile)
    }

}
