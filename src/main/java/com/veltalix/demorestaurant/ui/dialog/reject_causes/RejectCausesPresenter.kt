/*
 * Loads the user profile and builds the list of order rejection causes to show in a dialog, then
 * sends both to the view. On first attach the presenter fetches the profile and filters a fixed
 * catalogue of causes against a stored setting. It then sends the result, and if nothing matches,
 * only the comment cause is shown.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import android.content.Context
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.RejectCause
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import moxy.MvpPresenter

@Suppress("DEPRECATION")
class RejectCausesPresenter(val context: Context,
                            private val profileRepository: ProfileRepository,
                            private val preferencesHelper: PreferencesHelper) : MvpPresenter<RejectCausesView>() {

    /**
     * Set in onFirstViewAttach, so reading it before then throws.
     */
    lateinit var profile: Profile
    private val causes = mutableListOf<RejectCause>()

    override fun onFirstViewAttach() {
        profile = profileRepository.getProfile()
        viewState.showProfile(profile)
        parseRejectCauses()
    }

    private fun parseRejectCauses() {
        // The first and last characters of this value are dropped below, so a stored "[121, 125]"
        // gives the entries "121" and " 125", and the substring check still matches the entry with
        // the space.
        val str = preferencesHelper.getText("ORDER_REJECT_CAUSES")

        // Keep only the causes whose codes appear in the stored comma-separated setting
        getCausesList().forEach { cause ->
            val sub = str.substring(1, str.length - 1)
            val causesArray = sub.split(",")
            causesArray.forEach {
                // This is a substring test, so a cause is added once for each entry that contains
                // its code. The result follows the catalogue's order, not the setting's order.
                if (it.contains(cause.code)) {
                    causes.add(cause)
                }
            }
        }

        if (causes.size == 0) {
            causes.add(RejectCause("51", context.getString(R.string.order_reject_cause_comment)))
        }

        viewState.showCausesList(causes)
    }

    private fun getCausesList(): ArrayList<RejectCause> {
        val causesList = ArrayList<RejectCause>()
        causesList.add(RejectCause("121", context.getString(R.string.order_reject_cause_by_mistake)))
        causesList.add(RejectCause("122", context.getString(R.string.order_reject_cause_worker_asked)))
        causesList.add(RejectCause("123", context.getString(R.string.order_reject_cause_too_long)))
        causesList.add(RejectCause("124", context.getString(R.string.order_reject_cause_left_by_another)))
        causesList.add(RejectCause("125", context.getString(R.string.order_reject_cause_worker_to_other_way)))
        causesList.add(RejectCause("126", context.getString(R.string.order_reject_cause_wrong_car_class)))
        causesList.add(RejectCause("51", context.getString(R.string.order_reject_cause_comment)))
        return causesList
    }
}
