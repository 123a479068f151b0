/*
 * Drives the referral screen: on first attach it reads the cached profile and its city's referral,
 * passes them to the view, then requests the referral-system list and the download links. Each
 * request reports through RequestCallbackListener callbacks, which turn loading, failure and
 * success into ScreenState values for the view. Activating a referral updates the cached referral
 * and then reloads the list. Every request reads the profile, so onFirstViewAttach must run first.
 */
package com.veltalix.demorestaurant.ui.other.referral

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tenant.Referral
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.response.tenant.ReferralSystemItem
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.tenant.ReferralItemToReferralMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import io.reactivex.disposables.Disposable
import moxy.MvpPresenter

class ReferralPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    private val referralMapper: ReferralItemToReferralMapper
) : MvpPresenter<ReferralView>() {

    /**
     * Reading this before onFirstViewAttach assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    /**
     * Null when the cache holds no referral for the profile's city.
     */
    var referral: Referral? = null

    /**
     * Stays empty until the download-link request succeeds, and a failed request leaves it
     * unchanged.
     */
    var downloadLinks: String = ""

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        // The profile must be loaded first because this lookup and both requests below use it.
        referral = tenantRepository.getReferralByCity(profile.cityId)
        viewState.initVars(profile, referral)
        getReferralSystemListRequest()
        requestDownloadLinks()
    }

    fun activateReferralSystemRequest(referralId: String) {
        tenantRepository.activateReferralSystemRequest(profile, referralId, object :
            RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                val error = context.getString(ErrorUtils.getErrorDescription(throwable))
                viewState.showScreenState(ScreenState.Warning(error))
            }

            override fun onSuccess(status: String?, promoCode: String?) {
                // Only status "1" counts as a new activation; any other value, including null, is
                // reported as already activated.
                if (status == "1") {
                    viewState.showPromo(promoCode ?: "")
                    // The view gets the promo code even when there is no cached referral to
                    // update.
                    referral?.run {
                        code = promoCode!!
                        isActive = true
                        tenantRepository.updateReferral(this)
                    }
                    viewState.showScreenState(ScreenState.Success())
                    // Reloading rebuilds the cached list from the server, so the view shows the
                    // activated state.
                    getReferralSystemListRequest()
                } else {
                    val error = context.getString(R.string.referral_system_is_already_activated)
                    viewState.showScreenState(ScreenState.Error(error))
                }
            }

            override fun onPostExecute() {

            }
        })
    }

    private fun requestDownloadLinks() {
        tenantRepository.getDownloadLinks(profile, object : RequestCallbackListener {
            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
            }

            override fun onSuccess(android: String?, ios: String?) {
                // trimMargin drops the blank first line, so android "x" and ios null give
                // "Android: x" and "iOS: null" on two lines.
                downloadLinks = """
                    |Android: $android
                    |iOS: $ios""".trimMargin()
            }

            override fun onPostExecute() {

            }

            override fun onPreExecute(disposable: Disposable) {

            }
        })
    }

    fun getReferralSystemListRequest() {
        // The cache is cleared before the request, so a failed request leaves it empty.
        tenantRepository.deleteReferralList()
        tenantRepository.getReferralSystemList(profile, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(throwable: Throwable) {
                val error = context.getString(ErrorUtils.getErrorDescription(throwable))
                viewState.showScreenState(ScreenState.Warning(error))
            }

            override fun onSuccess(list: List<Any>) {
                // The list is cached only when every item is a referral system item
                @Suppress("UNCHECKED_CAST")
                val referrals = list.takeIf { items -> items.all { it is ReferralSystemItem } }
                        as List<ReferralSystemItem>?
                referrals?.let {
                    var cityReferral: Referral? = null
                    // An empty list still reaches initReferral, with a null referral.
                    if (it.isNotEmpty()) {
                        referralMapper.responseToCachedList(it).forEach { referral ->
                            tenantRepository.insertReferral(referral)
                            // If several items match the city, the last one mapped wins.
                            if (profile.cityId == referral.cityId) {
                                cityReferral = referral
                            }
                        }
                    }
                    // Skipped when any item is not a ReferralSystemItem, yet Success is still
                    // shown below.
                    viewState.initReferral(cityReferral)
                }
                viewState.showScreenState(ScreenState.Success())
            }

            override fun onPostExecute() {

            }
        })
    }
}
