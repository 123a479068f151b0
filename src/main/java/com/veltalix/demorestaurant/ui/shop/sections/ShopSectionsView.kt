/*
 * Declares the one call for showing a provider's sections, which is delivered once per call.
 */
package com.veltalix.demorestaurant.ui.shop.sections

import com.veltalix.demorestaurant.data.model.shop.Section
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

interface ShopSectionsView: MvpView {

    @OneExecution
    fun showSectionList(sectionList: List<Section>?)
}
