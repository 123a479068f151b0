/*
 * Pushes prepared state to the view in order. It shows the address with the delivery type if the
 * holder has one, then the sections and products, then whether the cart for the order's tariff is
 * non-empty.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.veltalix.demorestaurant.data.model.base.BaseAddress
import kotlin.jvm.internal.Ref

internal class ShowAddressCoroutine(
    private val addressForShowing: Ref.ObjectRef<BaseAddress?>,
    private val presenter: MainProviderPresenter,
    private val deliveryType: String
) {

    fun run() {
        addressForShowing.element?.let {
            presenter.viewState.showAddress(it, deliveryType)
        }
        presenter.viewState.showProductList(
            presenter.sectionList, presenter.productList, false
        )
        presenter.viewState.updateBottomContainer(
            presenter.shopRepository.getCartList(
                presenter.order.tariffId
            ).isNotEmpty()
        )
    }
}
