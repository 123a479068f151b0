/*
 * Presenter for the provider info dialog. On first attachment it loads the profile from
 * ProfileRepository and looks up the provider for providerId in ShopRepository, then sends the
 * provider to the view state.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_info

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.shop.ShopRepository
import moxy.MvpPresenter

class ProviderInfoPresenter(val context: Context,
                            private val profileRepository: ProfileRepository,
                            private val shopRepository: ShopRepository,
                            private val providerId: String
): MvpPresenter<ProviderInfoView>() {
    lateinit var profile: Profile

    /**
     * This runs once, on the first view attach, so a recreated dialog gets the recorded commands
     * back instead of a new load.
     */
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()

        // An unknown provider id shows nothing.
        val provider = shopRepository.getProvider(providerId) ?: return
        viewState.showProvider(provider)
    }
}
