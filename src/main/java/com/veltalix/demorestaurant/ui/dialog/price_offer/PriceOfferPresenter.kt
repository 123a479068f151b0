/*
 * Loads the profile once, on the first view attach, and sends it through showProfile and then
 * init; the dialog's init reads the profile field that showProfile sets.
 */
package com.veltalix.demorestaurant.ui.dialog.price_offer

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository

import moxy.MvpPresenter

class PriceOfferPresenter(
    private val orderRepository: OrderRepository,
    private val profileRepository: ProfileRepository,
) : MvpPresenter<PriceOfferView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()

        viewState.showProfile(profile)
        viewState.init(profile)
    }
}
