package com.veltalix.demorestaurant.ui.dialog.product_filter

import com.veltalix.demorestaurant.data.model.base.IHasId

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

interface ProductFilterView : MvpView {

    /**
     * The latest list is kept and replayed to a view that attaches again.
     */
    @AddToEndSingle
    fun showPropertyList(propertyList: List<IHasId>)
}
