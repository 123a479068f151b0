/*
 * Loads the profile from ProfileRepository when the first view attaches and sends it to the view
 * through showProfile; updateProfile sends a profile again.
 */
package com.veltalix.demorestaurant.ui.dialog.date_selection

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class DateSelectionPresenter (val context: Context, private val profileRepository: ProfileRepository, private val orderRepository: OrderRepository) : MvpPresenter<DateSelectionView>() {
    lateinit var  profile : Profile

    /**
     * Moxy runs this once per presenter, so a view that attaches later gets the profile replayed
     * from the view state instead of a new load.
     */
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun updateProfile(profile: Profile) {
        this.profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }


}
