/*
 * Commands the reject-causes presenter sends to its view. One-execution delivery means each
 * command reaches a view once, not on every reattach.
 */
package com.veltalix.demorestaurant.ui.dialog.reject_causes

import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.order.RejectCause
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface RejectCausesView : MvpView {

    @OneExecution
    fun showProfile(profile: Profile?)

    @OneExecution
    fun showCausesList(causes: MutableList<RejectCause>)
}
