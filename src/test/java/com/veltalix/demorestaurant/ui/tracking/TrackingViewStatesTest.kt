package com.veltalix.demorestaurant.ui.tracking

import com.veltalix.demorestaurant.ui.dialog.chat.ChatPresenter
import com.veltalix.demorestaurant.ui.dialog.chat.`ChatView$$State`
import com.veltalix.demorestaurant.ui.tracking.boat.TrackingBoatPresenter
import com.veltalix.demorestaurant.ui.tracking.boat.`TrackingBoatView$$State`
import com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking.FakeTrackingTaxiPresenter
import com.veltalix.demorestaurant.ui.tracking.offers.fake_tracking.`FakeTrackingTaxiView$$State`
import moxy.locators.ViewStateLocator
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Moxy gives a presenter the view state its "<Presenter>$$ViewStateProvider" names: the boat
 * tracking, the price-offer tracking and the driver chat each get their own.
 */
class TrackingViewStatesTest {

    @Test
    fun boatOfferAndChatPresentersFindTheirViewStates() {
        assertTrue(ViewStateLocator.getViewState(TrackingBoatPresenter::class.java) is `TrackingBoatView$$State`)
        assertTrue(ViewStateLocator.getViewState(FakeTrackingTaxiPresenter::class.java) is `FakeTrackingTaxiView$$State`)
        assertTrue(ViewStateLocator.getViewState(ChatPresenter::class.java) is `ChatView$$State`)
    }
}
