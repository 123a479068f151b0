/*
 * Feeds a RecyclerView with one row per product, built from a pair of a name and an image URI
 * string. setItems swaps the whole list and redraws every row. Binding either loads the image with
 * Glide, center-cropped, or falls back to a fixed placeholder when the URI string is empty.
 */
package com.veltalix.demorestaurant.ui.tracking.shop.list

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.GlideApp

import kotlin.Pair

class ProductImageAdapter(private var productList: List<Pair<String, String>> = listOf())
    : RecyclerView.Adapter<ProductImageAdapter.ViewHolder>() {

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so every visible row rebinds;
     * no per-item diff is computed.
     */
    fun setItems(productList: List<Pair<String, String>>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_tracking_product_photo, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productList[position]
        // The name "cutlery" is a key rather than display text: it is swapped for the localized
        // cutlery string, while any other name is shown as given.
        val name = if (product.first == "cutlery") holder.itemView.context.getString(R.string.cutlery) else product.first
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = name

        // A non-empty second value is parsed as a URI; the tariff placeholder shows while the
        // image loads and also if the load fails.
        if (product.second.isNotEmpty()) {
            GlideApp.with(holder.itemView.context)
                    .load(Uri.parse(product.second))
                    .placeholder(R.drawable.plholder_tariff)
                    .error(R.drawable.plholder_tariff)
                    .apply(RequestOptions().transform(CenterCrop()))
                    .into(holder.itemView.findViewById<ImageView>(R.id.product_image))
        } else {
            // The pending load is cleared and the image set explicitly here, because a recycled
            // holder could otherwise keep or later receive a previous row's picture.
            GlideApp.with(holder.itemView.context).clear(holder.itemView.findViewById<ImageView>(R.id.product_image))
            holder.itemView.findViewById<ImageView>(R.id.product_image).setImageResource(R.drawable.placeholder)
        }
    }

    override fun getItemCount(): Int = productList.size

    /**
     * The holder caches no views, so onBindViewHolder looks up tv_name and product_image on each
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
