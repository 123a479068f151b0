/*
 * Loads the profile from ProfileRepository when the first view attaches and passes it to the view
 * through initVars; profile is first assigned there, so reading it earlier throws.
 */
package com.veltalix.demorestaurant.ui.trips

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository

import moxy.MvpPresenter

class TripsPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository): MvpPresenter<TripsView>() {
    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.initVars(profile)
    }
}
