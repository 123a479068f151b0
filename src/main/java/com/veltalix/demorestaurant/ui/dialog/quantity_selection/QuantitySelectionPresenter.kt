/*
 * Reads the profile from ProfileRepository once, when moxy attaches the first view, and hands it
 * to the dialog through its view state.
 */
package com.veltalix.demorestaurant.ui.dialog.quantity_selection

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository

import moxy.MvpPresenter

class QuantitySelectionPresenter(
    private val context: Context,
    private val profileRepository: ProfileRepository
    ) : MvpPresenter<QuantitySelectionView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

}
