/*
 * Keeps the activity in step with the product dialog. After a product changes, it refreshes the
 * presenter's cart and the matching rows of the product list. On dismiss, it rewrites the checkout
 * button label with the cart total and shows or hides the bottom container.
 */
package com.veltalix.demorestaurant.ui.main.provider

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.Product
import com.veltalix.demorestaurant.ui.shop.product.ProductDialogFragment
import com.veltalix.demorestaurant.util.RoundUtils
import com.veltalix.demorestaurant.util.business.BusinessUtils

internal class ProductUpdatedListener(private val activity: MainProviderActivity, private val product: Product) : ProductDialogFragment.OnProductUpdatedListener {
    override fun onUpdatedProduct(deleted: Boolean, count: Int) {
        // Each tariffId!! in this method throws if no tariff is set, while onDialogDismiss checks
        // for null first.
        val cartList = activity.presenter.getCartList(activity.presenter.tariffId!!)
        // If the cart holds exactly one entry and findCutlery returns an item for the tariff, the
        // cart is cleared. Otherwise cartList is replaced with a mutable copy.
        if (cartList.size == 1 && activity.presenter.findCutlery(activity.presenter.tariffId!!) != null) {
            activity.presenter.clearCart(activity.presenter.tariffId!!)
        } else {
            activity.presenter.cartList = cartList.toMutableList()
        }

        // i is the position in productList, which can hold non-Product entries too. It therefore
        // advances for every entry so that the count update and notifyItemChanged hit the same
        // row.
        var i = 0

        for (item in activity.presenter.productList) {
            if (item is Product) {
                val existingProduct = item

                if (existingProduct.productId == product.productId) {
                    (activity.presenter.productList[i] as Product).count = activity.presenter.getProductCount(product.productId)
                    activity.contentAdapter?.notifyItemChanged(i)
                }
            }

            i++
        }
    }

    override fun onDialogDismiss() {
        if (activity.presenter.tariffId != null) {
            val summaryCost: Double = activity.presenter.getSummaryCost(activity.presenter.tariffId!!)
            val currencySymbol = BusinessUtils.getCurrencySymbol(activity, activity.profile.balanceCurrency)
            // The label is the total rounded by RoundUtils.roundPrice, then the currency symbol
            // for the profile's balance currency, then a separator and the checkout text.
            activity.findViewById<AppCompatTextView>(R.id.tv_button_text).text = RoundUtils.roundPrice(summaryCost) + " " + currencySymbol + "  |  " + activity.getString(R.string.checkout)

            activity.findViewById<View>(R.id.bottom_container).visibility = if (!activity.presenter.getCart(activity.presenter.tariffId!!).isEmpty()) View.VISIBLE else View.GONE
        }
    }
}
