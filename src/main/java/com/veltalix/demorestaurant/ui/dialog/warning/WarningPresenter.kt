/*
 * On the first view attach, loads the stored profile and sends it to the view. It then always
 * sends a failed-payment warning with success false and two fixed string resources, so
 * WarningDialog shows the error icon.
 */
package com.veltalix.demorestaurant.ui.dialog.warning

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class WarningPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository
) : MvpPresenter<WarningView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()

        viewState.showProfile(profile)

        val title = context.getString(R.string.error_failed_order_payment)
        val subTitle = context.getString(R.string.error_could_not_accept_prepayment)

        viewState.showWarning(false, title, subTitle)
    }
}
