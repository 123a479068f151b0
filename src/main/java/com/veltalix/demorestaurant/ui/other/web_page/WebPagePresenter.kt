/*
 * On the first view attach, loads the profile once from ProfileRepository into a private field and
 * sends no commands to the view.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class WebPagePresenter constructor(private val profileRepository: ProfileRepository) : MvpPresenter<WebPageView>() {
	
	private var profile: Profile? = null
	
	override fun onFirstViewAttach() {
		profile = profileRepository.getProfile()
	}
}
