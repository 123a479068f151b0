/*
 * Applies a newly chosen address to the presenter's current order and can then reconcile the cart
 * with stock at the resulting provider address. run turns a provider address into a cached Address
 * and stores it through replaceFirstAddress. When delivery is off and the provider has no
 * polygons, a customer address is swapped for the nearest provider address in the same way. The
 * address to display is written into the shared addressForShowing holder, which the caller can
 * read after run returns. The order is then saved, and if shouldUpdateCatalog is set, cart items
 * are cut down or removed to fit the remainders and product counts are refreshed on the main
 * dispatcher.
 */
package com.veltalix.demorestaurant.ui.main.provider

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veltalix.demorestaurant.data.model.Address
import com.veltalix.demorestaurant.data.model.base.BaseAddress
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.data.model.shop.address.ProviderAddress
import com.veltalix.demorestaurant.util.RoundUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class SetAddressProviderCoroutine(
    private val presenter: MainProviderPresenter,
    private val address: BaseAddress,
    private val addressForShowing: Ref.ObjectRef<BaseAddress?>,
    private val shouldUpdateCatalog: Boolean
) {

    /**
     * Only one cached address per order is kept: the first one is removed before the new one is
     * inserted.
     */
    private fun replaceFirstAddress(newAddress: Address) {
        val cachedAddresses = presenter.orderRepository.getAddresses(presenter.order.id)
        // A null or empty list skips the delete, but the new address is still inserted.
        if (cachedAddresses?.isNotEmpty() == true) {
            val fistAddress = presenter.orderRepository.getFirstAddress(presenter.order.id)
            fistAddress?.let { presenter.orderRepository.deleteAddress(it) }
        }
        presenter.orderRepository.insertAddress(newAddress)
    }

    suspend fun run() {
        val providerId = presenter.providerId
        when (address) {
            is ProviderAddress -> {
                presenter.order.providerAddressId = address.addressId
                val mAddress = presenter.providerAddressToAddressMapper.responseToCached(address)
                mAddress.orderId = presenter.order.id
                // The cached copy is tied to the order and given position 0 before it replaces the
                // stored address.
                mAddress.position = 0
                replaceFirstAddress(mAddress)
                presenter.selectedAddress = address
                addressForShowing.element = address
                // A disabled provider address is still saved and selected; only the enabled check
                // runs on the main thread.
                if (!address.isAddressEnabled) {
                    withContext(Dispatchers.Main) {
                        checkProviderAddressEnabled(presenter, address)
                    }
                }
            }
            is Address -> {
                // Хоть это и адрес покупателя, подбираем ближайший адрес провайдера
                if (!presenter.isAllowDelivery && providerId != null && !presenter.checkIfProviderAddressesHasPolygons(providerId)) {
                    // Reached only when delivery is not allowed, the provider id is known and its
                    // addresses have no polygons.
                    val nearestAddress = presenter.getNearestAddress(
                        providerId, address
                    )
                    if (nearestAddress != null) {
                        presenter.order.providerAddressId = nearestAddress.addressId
                        presenter.selectedAddress = nearestAddress
                        val mAddress =
                            presenter.providerAddressToAddressMapper.responseToCached(nearestAddress)
                        mAddress.orderId = presenter.order.id
                        mAddress.position = 0
                        replaceFirstAddress(mAddress)
                        addressForShowing.element = nearestAddress
                    } else {
                        // With no nearest provider address, the customer address is stored and
                        // shown, but selectedAddress and providerAddressId keep their previous
                        // values.
                        address.orderId = presenter.order.id
                        address.position = 0
                        replaceFirstAddress(address)
                        addressForShowing.element = address
                    }
                } else {
                    // Delivery or polygon case: the customer address itself becomes the selected
                    // and displayed address.
                    address.orderId = presenter.order.id
                    replaceFirstAddress(address)
                    presenter.selectedAddress = address
                    addressForShowing.element = address
                }
            }
        }
        // После изменения адреса устанавливаем новые данные для заказа
        presenter.updateOrder(presenter.order)

        // The cart is read before the catalog flag is checked, so this query runs even when the
        // method returns early.
        val items = presenter.shopRepository.getCartList(presenter.order.tariffId)

        if (!shouldUpdateCatalog) {
            return
        }

        // И обновляем остатки по новым адресам
        val providerAddressId = presenter.order.providerAddressId
        // An empty cart or a missing provider address id ends the update here and is only logged.
        if (items.isEmpty() || providerAddressId == null) {
            FirebaseCrashlytics.getInstance()
                .log("On setting provider address id is null")
            return
        }

        items.forEach {
            // Items with no remainder record at this address are left unchanged.
            val productRemainder = presenter.shopRepository.getProductRemainders(
                it.productId,
                addressId = providerAddressId, typeId = it.typeId
            ) ?: return@forEach
            // With quantity 5 and count 3, the quantity drops to 3. A count of 0 deletes the item.
            // Quantity 2 with count 3 only logs.
            when {
                productRemainder.count == 0 -> { // Удаляем все
                    presenter.shopRepository.deleteCartItem(it.id)
                }

                it.quantity > productRemainder.count -> {
                    // Cutlery keeps its price; other items get their type's rounded cost and
                    // discounted price before the quantity is lowered.
                    if (it.productId != "cutlery") {
                        presenter.shopRepository.getProductType(it.productId, it.typeId)?.let { t ->
                            it.price = presenter.shopRepository.getTypeCostRounded(t)
                            it.priceWithDiscount =
                                RoundUtils.formatPrice(t.costWithDiscount?.toDoubleOrNull(), true)
                        }
                    }
                    it.quantity = productRemainder.count
                    presenter.shopRepository.updateCartItem(it) // Обновляем
                }

                else -> {
                    Timber.e( "No need to change the quantity for ${it.productName}")
                }
            }
        }

        // Only Product entries are refreshed, their counts are reread from the cart, and the step
        // is skipped when the presenter has no tariffId.
        presenter.productList.forEach { sectionData ->
            if (sectionData is Product) {
                val p = presenter.shopRepository.getProduct(sectionData.productId)
                if (p == null) {
                    Timber.e("Cannot find product")
                }
                p ?: return@forEach
                presenter.tariffId?.let {
                    sectionData.count = presenter.shopRepository.getCartItemCount(
                        sectionData.productId,
                        tariffId = it
                    )
                    withContext(Dispatchers.Main) {
                        checkProductRemainder(presenter, sectionData)
                    }
                }
            }
        }
    }
}
