package com.veltalix.demorestaurant.ui.dialog.product_filter

import com.veltalix.demorestaurant.data.model.base.IHasId

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

/** @see ProductFilterView */
class `ProductFilterView$$State` : MvpViewState<ProductFilterView>(), ProductFilterView {

	/**
	 * Wraps one showPropertyList call so the add-to-end-single strategy can keep the latest one
	 * for later views.
	 */
	inner class ShowPropertyListCommand(val propertyList: List<IHasId>) : ViewCommand<ProductFilterView>("showPropertyList", AddToEndSingleStrategy::class.java) {
		override fun apply(mvpView: ProductFilterView) {
			mvpView.showPropertyList(propertyList)
		}
	}

	override fun showPropertyList(propertyList: List<IHasId>) {
		val command = ShowPropertyListCommand(propertyList)
		// The command is recorded before the view check, so a call made with no view attached is
		// still delivered when one attaches.
		viewCommands.beforeApply(command)
		if (hasNotView()) return
		views.forEach { it.showPropertyList(propertyList) }
		// Under the add-to-end-single strategy the latest command is kept for views that attach
		// later.
		viewCommands.afterApply(command)
	}

}
