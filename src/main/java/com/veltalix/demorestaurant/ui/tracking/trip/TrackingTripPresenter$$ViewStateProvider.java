/*
 * Supplies Moxy with the view state for the trip tracking presenter, building a new
 * TrackingTripView$$State on every call.
 */
package com.veltalix.demorestaurant.ui.tracking.trip;

import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class TrackingTripPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<? extends MvpView> getViewState() {
        return new TrackingTripView$$State();
    }
}
