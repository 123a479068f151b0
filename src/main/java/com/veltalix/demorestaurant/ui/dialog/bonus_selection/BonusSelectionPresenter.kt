/*
 * Gives the bonus dialog the user's profile and the temporary order, and writes the chosen bonus
 * back to that order. On first attach it sends the profile before any saved bonus, so the dialog
 * sets the seek bar maximum before it restores the value.
 */
package com.veltalix.demorestaurant.ui.dialog.bonus_selection

import android.content.Context
import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

class BonusSelectionPresenter(
        val context: Context,
        private val profileRepository: ProfileRepository,
        private val orderRepository: OrderRepository
) : MvpPresenter<BonusSelectionView>() {

    lateinit var profile: Profile
    var order: Order? = null
    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        order = orderRepository.getTempOrder()

        viewState.showProfile(profile)


        order?.let {
            // The order holds its bonus as text, and an empty string means none was chosen, so the
            // bar stays at zero.
            if (it.bonus.isNotEmpty()) {
                viewState.showSelectedValue(it.bonus.toInt())
            }
        }

    }

    /**
     * With no temporary order the choice is dropped; otherwise the in-memory order and the
     * repository both receive it as text.
     */
    fun setBonus(bonusCount: Int) {
        if (order != null) {
            order?.let {
                it.bonus = bonusCount.toString()
                orderRepository.setOrderBonus(it.id, bonusCount.toString())
            }
        }
    }



}
