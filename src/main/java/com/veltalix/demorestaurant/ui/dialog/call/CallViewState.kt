/*
 * Moxy view state for CallView, which declares no commands to queue.
 */
package com.veltalix.demorestaurant.ui.dialog.call

import moxy.viewstate.MvpViewState

open class `CallView$$State` : MvpViewState<CallView>(), CallView
