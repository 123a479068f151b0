/*
 * Orders payment types from lowest to highest sort value.
 */
package com.veltalix.demorestaurant.ui.shop.checkout

import com.veltalix.demorestaurant.data.model.PaymentType

class ShopCheckoutPresenterComparator : Comparator<PaymentType> {

    /**
     * For example, sort 1 comes before sort 3, and equal sorts compare as 0.
     */
    override fun compare(a: PaymentType, b: PaymentType) = compareValues(a.sort, b.sort)
}
