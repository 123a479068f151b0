/*
 * Contract between the provider info presenter and its dialog; AddToEndSingle keeps the latest
 * call of each method for replay to reattached views.
 */
package com.veltalix.demorestaurant.ui.dialog.provider_info

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.shop.Provider
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface ProviderInfoView: MvpView {
    @AddToEndSingle
    fun showProfile(profile: Profile)

    @AddToEndSingle
    fun showProvider(provider: Provider)
}
