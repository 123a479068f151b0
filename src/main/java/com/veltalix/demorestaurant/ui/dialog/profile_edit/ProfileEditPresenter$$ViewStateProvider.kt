/*
 * Gives Moxy a new ProfileEditView$$State each time it asks for this presenter's view state.
 */
package com.veltalix.demorestaurant.ui.dialog.profile_edit

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ProfileEditPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `ProfileEditView$$State`()
    }
}
