/*
 * Binds cart lines for a read-only list: each row hides the quantity controls and image and shows
 * the quantity as plain text. Items named cutlery get a localized label and no variant line; other
 * items show their name and, if present, their type name. The cost cell shows price plus additive
 * costs, times quantity, rounded by RoundUtils.roundPrice and followed by the currency.
 */
package com.veltalix.demorestaurant.ui.dialog.cart_list.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.CartItem
import com.veltalix.demorestaurant.util.ErrorUtils
import com.veltalix.demorestaurant.util.RoundUtils

class CartItemAdapter() : RecyclerView.Adapter<CartItemAdapter.CartListViewHolder>() {

    lateinit var currency: String
    private var cartList: List<CartItem> = emptyList()

    /**
     * Sets the currency appended to each cost; the list is held as given and never changed here.
     */
    constructor(currency: String, cartList: List<CartItem>) : this() {
        this.currency = currency
        this.cartList = cartList
    }

    override fun getItemCount(): Int = cartList.size

    override fun onBindViewHolder(viewHolder: CartListViewHolder, position: Int) {
        viewHolder.bind(cartList[position])
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): CartListViewHolder {
        val view = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.item_cart_list, viewGroup, false)
        return CartListViewHolder(view)
    }

    /**
     * Inner so bind can read the adapter's currency.
     */
    inner class CartListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(cartItem: CartItem) {
            itemView.findViewById<LinearLayout>(R.id.layout_count).visibility =
                View.GONE
            itemView.findViewById<ImageView>(R.id.product_image).visibility =
                View.GONE
            itemView.findViewById<TextView>(R.id.tv_count_value).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_count_value).text =
                cartItem.quantity.toString()
            itemView.findViewById<TextView>(R.id.tv_variant).visibility =
                if (cartItem.productName.equals("cutlery", false) ||
                    cartItem.typeName.isNullOrEmpty()
                )
                    View.GONE
                else
                    View.VISIBLE

            if (cartItem.productName.equals("cutlery", false)) {
                itemView.findViewById<TextView>(R.id.tv_name).text =
                    itemView.context.getString(R.string.cutlery)
            } else {
                itemView.findViewById<TextView>(R.id.tv_name).text =
                    cartItem.productName
                itemView.findViewById<TextView>(R.id.tv_variant).text =
                    cartItem.typeName
            }
            try {
                var optionCost = 0.toDouble()
                // Additive names are joined with commas and their costs summed in one pass; with
                // no additives the old option text is left in place but hidden below.
                if (cartItem.additiveList.isNotEmpty()) {
                    val builder = StringBuilder()
                    cartItem.additiveList.forEachIndexed { index, additive ->
                        optionCost += additive.cost.toDouble()
                        builder.append(additive.name)
                        if (index < cartItem.additiveList.size - 1)
                            builder.append(", ")
                    }
                    itemView.findViewById<TextView>(R.id.tv_option).text =
                        builder.toString()
                }
                // Example: price 100, additives costing 20 and 15, and quantity 2 give (100 + 35)
                // × 2 = 270 before rounding.
                val totalCost =
                    (cartItem.price.toDouble() + optionCost) * cartItem.quantity
                itemView.findViewById<TextView>(R.id.tv_option).visibility =
                    if (cartItem.additiveList.isNotEmpty())
                        View.VISIBLE
                    else
                        View.GONE
                itemView.findViewById<TextView>(R.id.tv_cost).text =
                    RoundUtils.roundPrice(totalCost) + " " + currency
            } catch (e: Exception) {
                ErrorUtils.reportException(e)
                e.printStackTrace()
            }
        }
    }
}
