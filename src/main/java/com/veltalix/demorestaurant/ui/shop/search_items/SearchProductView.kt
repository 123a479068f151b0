/*
 * Declares what the search screen can be told to show: a loading flag, a screen state, a mixed
 * list of identifiable items, and a single updated product.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.state.ScreenState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface SearchProductView: MvpView {

    @OneExecution
    fun showLoading(isLoading: Boolean)

    @OneExecution
    fun showScreenState(screenState: ScreenState?)

    @OneExecution
    fun showContent(contentList: List<IHasId>?)

    /**
     * A null product is passed through as is, like every other nullable argument here.
     */
    @OneExecution
    fun showUpdatedProduct(product: Product?)

}
