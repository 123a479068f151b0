/*
 * Loads the profile when the first view attaches and pushes it to the view. showOptionsList reads
 * the tariff's options from the tenant repository and hands them to the view. updateOptionCount
 * stores each option's selected count one call at a time, and an empty list stores nothing.
 */
package com.veltalix.demorestaurant.ui.dialog.wishes

import android.content.Context

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository

import moxy.MvpPresenter

class OrderWishesPresenter(
        val context: Context,
        private val profileRepository: ProfileRepository,
        private val tenantRepository: TenantRepository
) : MvpPresenter<OrderWishesView>() {

    lateinit var profile: Profile

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    private fun getOptionsList(tariffId: String): List<TariffOption> {
        return tenantRepository.getTariffOptionList(tariffId)
    }

    fun showOptionsList(tariffId: String) {
        viewState.showWishesList(getOptionsList(tariffId))
    }

    fun updateOptionCount(list: List<TariffOption>) {
        list.forEach {
            tenantRepository.setTariffOptionSelectedCount(it)
        }
    }
}
