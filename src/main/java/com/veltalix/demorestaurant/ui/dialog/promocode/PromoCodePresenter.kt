/*
 * Drives the promo code dialog: on first attach it loads the profile and shows it, getTempOrder
 * restores any promo already on the pending order, and activateBonus sends a code with that
 * profile and turns the request's callbacks into Loading, Warning or Success screen states.
 */
package com.veltalix.demorestaurant.ui.dialog.promocode

import android.content.Context

import com.veltalix.demorestaurant.data.model.Order
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils

import io.reactivex.disposables.Disposable

import moxy.MvpPresenter

class PromoCodePresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    private val orderRepository: OrderRepository
) : MvpPresenter<PromoCodeView>() {

    var promo: String = ""
    /**
     * Set only in onFirstViewAttach, and activateBonus reads it, so calling activateBonus before
     * the first attach throws.
     */
    private lateinit var profile: Profile
    private var order: Order? = null

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
    }

    fun getTempOrder() {
        // Does nothing when there is no pending order; an order without a promo is still kept but
        // nothing is shown.
        orderRepository.getTempOrder()?.let { tempOrder ->
            this.order = tempOrder
            tempOrder.promo?.let { promo ->
                this.promo = promo
                viewState.showExcitingPromo(promo)
            }
        }
    }

    fun activateBonus(code: String) {
        // Stored as typed, while the request gets it trimmed: "  ABC " is kept with its spaces and
        // sent as "ABC".
        promo = code
        tenantRepository.activateReferralCodeRequest(
            profile, code.trim(),
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onPostExecute() {}

                override fun onError(throwable: Throwable) {
                    // The error is turned into a string resource id and resolved here, so the view
                    // receives ready text.
                    context.getString(ErrorUtils.getErrorDescription(throwable)).let {
                        viewState.showScreenState(ScreenState.Warning(it))
                    }
                }

                override fun onSuccess(result: Int) {
                    viewState.showScreenState(ScreenState.Success(result))
                }
            }
        )

    }

}
