/*
 * Coupons presenter with no state of its own: profile() asks ProfileRepository for the current
 * Profile on every call, so nothing is cached here.
 */
package com.veltalix.demorestaurant.ui.other.coupons

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class CouponPresenter(val context: Context, private val profileRepository: ProfileRepository) : MvpPresenter<CouponView>() {

    fun profile(): Profile {
        return profileRepository.getProfile()
    }
}
