package com.veltalix.demorestaurant.ui.dialog.product_filter

import com.veltalix.demorestaurant.data.model.base.IHasId

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ProductFilterView : MvpView {

    /**
     * The list is delivered once; a view that attaches again does not get it replayed.
     */
    @OneExecution
    fun showPropertyList(propertyList: List<IHasId>)
}
