/*
 * Loads the current profile from ProfileRepository the first time a view attaches and passes it to
 * the dialog through viewState. Moxy runs onFirstViewAttach once per presenter, so later views get
 * the profile by replay.
 */
package com.veltalix.demorestaurant.ui.dialog.tips_confirmation

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class TipsConfirmationPresenter(val context: Context,
                                private val profileRepository: ProfileRepository) : MvpPresenter<TipsConfirmationView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

}
