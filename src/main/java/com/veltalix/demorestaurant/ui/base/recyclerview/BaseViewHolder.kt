/*
 * Gives list holders a shared image-loading helper on top of the click-binding and data-binding
 * contracts they must implement. bindImage hands a non-empty uri to Glide with optional
 * RequestOptions and a listener that puts the loaded drawable into the ImageView itself. An empty
 * uri clears any earlier request on that view and falls back to showErrorState. Failed and empty
 * loads both end with a transparent background and the placeholder drawable.
 */
package com.veltalix.demorestaurant.ui.base.recyclerview

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.util.GlideApp
import com.veltalix.demorestaurant.util.ui.getColorCompat
import com.veltalix.demorestaurant.util.ui.getDrawableCompat

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), IBindClickListener<OnItemClickListener?>, IBindableHolder<T> {
	/*
	 * Loads the image at uri into the view; an empty uri or a failed load shows the placeholder.
	 */
	fun bindImage(viewHolder: ImageView, uri : String, requestOptions: RequestOptions?){
		val requestListener = object : RequestListener<Drawable> {
			// Returning false lets Glide still apply its error drawable after showErrorState has
			// set the placeholder.
			override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
				showErrorState(viewHolder)
				e?.printStackTrace()
				return false
			}

			override fun onResourceReady( resource: Drawable?,
										  model: Any?,
										  target: Target<Drawable>?,
										  dataSource: DataSource?,
										  isFirstResource: Boolean): Boolean {
				viewHolder.setBackgroundColor(viewHolder.context.getColorCompat(R.color.transparent))
				viewHolder.setImageDrawable(resource)
				// Returning true tells Glide the result is handled, so Glide does not set it into
				// the target, and the two lines above do that instead.
				return true
			}
		}
		itemView.let { activity ->
			uri.takeIf { it.isNotEmpty() }?.let {
				GlideApp.with(activity.context)
						.load(Uri.parse(it))
						.error(R.drawable.placeholder)
						.listener(requestListener)
						.run {
							if(requestOptions != null) {
								apply(requestOptions).into(viewHolder)
							} else {
								into(viewHolder)
							}
						}
			}?: run {
				// Clearing cancels any request still bound to this view, so an earlier load cannot
				// later replace the placeholder on a recycled holder.
				GlideApp.with(activity.context).clear(viewHolder)
				showErrorState(viewHolder)
			}
		}
	}

	private fun showErrorState(viewHolder: ImageView) {
		with(itemView.context) {
			viewHolder.setBackgroundColor(getColorCompat(R.color.transparent))
			viewHolder.setImageDrawable(getDrawableCompat(R.drawable.placeholder))
		}
	}
}
