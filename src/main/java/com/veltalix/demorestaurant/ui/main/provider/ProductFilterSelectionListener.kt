/*
 * Receives the properties picked in the product filter dialog and stores a mutable copy as the
 * activity's selected filter items. It then applies the same list as the filter.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.shop.filter.Property
import com.veltalix.demorestaurant.ui.dialog.product_filter.ProductFilterDialog

class ProductFilterSelectionListener(private val activity: MainProviderActivity) : ProductFilterDialog.ProductFilterListener {
    override fun onSelected(selectedTypeList: List<Property>) {
        activity.selectedFilterItems = selectedTypeList.toMutableList()
        activity.applyFilter(selectedTypeList)
    }
}
