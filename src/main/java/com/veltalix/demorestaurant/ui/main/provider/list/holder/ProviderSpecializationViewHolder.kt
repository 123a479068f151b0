/*
 * Shows one specialization as a checkable label with an icon, and reports taps to an optional
 * OnItemClickListener. Remote icons load through Glide behind a spinner. The "all" entry and
 * entries without a logo use bundled drawables instead.
 */
package com.veltalix.demorestaurant.ui.main.provider.list.holder

import android.net.Uri
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.Specialization
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseViewHolder
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorFromAttr

class ProviderSpecializationViewHolder(itemView: View) : BaseViewHolder<Specialization>(itemView) {

    private var listener: OnItemClickListener? = null

    private val circularProgressDrawable = CircularProgressDrawable(itemView.context)

    init {
        circularProgressDrawable.setColorSchemeColors(itemView.context.getColorFromAttr(R.attr.accent_bg))
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
    }

    override fun bind(data: IHasId) {
        val item = data as Specialization
        itemView.findViewById<CheckedTextView>(R.id.tv_name).text = item.name
        // Check state mirrors the model on every bind, so a recycled row never keeps the previous
        // item's state.
        itemView.findViewById<CheckedTextView>(R.id.tv_name).isChecked = item.isChecked

        itemView.findViewById<ImageView>(R.id.iv_icon).let {
            // Cancels any load still targeting this recycled view so it cannot overwrite the image
            // chosen below.
            GlideApp.with(itemView.context).clear(it)
            when {
                // The "all" entry is recognised by comparing its name with the localized string,
                // so it must carry exactly that text.
                item.name == itemView.context.getString(R.string.specialization_all) -> it.setImageResource(R.drawable.specialization_all)
                item.logo.isEmpty() -> {
                    it.setImageResource(R.drawable.specialization_unknown)
                }
                else -> {
                    circularProgressDrawable.start()
                    if (item.logo.isNotEmpty())
                        GlideApp.with(itemView.context)
                            .load(Uri.parse(item.logo))
                            .placeholder(circularProgressDrawable)
                            .error(R.drawable.placeholder)
                            .into(it)
                    else itemView.findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.placeholder)
                }
            }

        }

        itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun bindClickListener(listener: OnItemClickListener?) {
        // Stored without a cast; null is allowed and makes taps do nothing.
        this.listener = listener
    }
}
