/*
 * Loads the profile from the repository when the first view attaches; the lateinit field throws if
 * read earlier.
 */
package com.veltalix.demorestaurant.ui.dialog.call

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository

import moxy.MvpPresenter

class CallPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository
) : MvpPresenter<CallView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
    }

}
