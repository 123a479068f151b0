/*
 * Loads the user's profile, shows a zero-amount hint in the profile's balance currency, and on
 * request fetches a personal refill link for the entered sum. `init` must run before `refill`,
 * because `refill` reads the `lateinit` profile. The repository call runs off the main thread, and
 * each result becomes view commands: a URL yields `showRefillUrl` and then Success; a missing URL
 * or an Error yields an internal-error warning; a Warning yields a message looked up through
 * `ErrorUtils`.
 */
package com.veltalix.demorestaurant.ui.dialog.refill_balance

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

class RefillBalancePresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository
): MvpPresenter<RefillBalanceView>() {

    /**
     * Assigned only in `init`, so calling `refill` first throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var profile: Profile


    fun init(){
        profile = profileRepository.getProfile()

        // The hint is "0", a space, then the currency symbol for `balanceCurrency`.
        viewState.showPriceEditHint("0 ${BusinessUtils.getCurrencySymbol(context, profile.balanceCurrency)}")
    }

    fun refill(sum: String){
        // Loading is shown synchronously, before the coroutine starts, so the view switches state
        // even while the request is still pending.
        viewState.showScreenState(ScreenState.Loading)

        // The request runs on the IO dispatcher; view commands below are issued on the main
        // thread.
        presenterScope.launch {
            when (val result = withContext(Dispatchers.IO) { tenantRepository.getRefillPersonalLink(profile, sum) }){
                is RequestResult.Success ->{
                    // The URL is sent before the Success state, so the view has the link when it
                    // reacts to Success.
                    result.data.result?.url?.let {
                        viewState.showRefillUrl(it)
                        viewState.showScreenState(ScreenState.Success())
                    }?:run {
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_internal)))
                    }

                }
                is RequestResult.Warning -> {
                    // `getErrorDescription` maps the warning info to a string resource id, which
                    // is then resolved through the context.
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(result.info))))
                }
                is RequestResult.Error -> {
                    // Errors are printed and shown as an internal error warning.
                    result.throwable.printStackTrace()
                    viewState.showScreenState(ScreenState.Warning(context.getString(R.string.error_internal)))
                }
            }
        }
    }
}
