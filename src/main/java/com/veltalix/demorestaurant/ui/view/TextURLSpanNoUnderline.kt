/*
 * A link span that draws without an underline and hides the keyboard on click. A TYPE_URL span
 * opens its URL in a Custom Tab tinted with color. Any other type treats url as a key and opens
 * BrowseActivity with that key and a matching title. If no activity can handle either launch, the
 * plain URLSpan click is used instead.
 */
package com.veltalix.demorestaurant.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.browser.customtabs.CustomTabsIntent
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.other.browse.BrowseActivity

class TextURLSpanNoUnderline(private val url: String, private val color: Int, private val type: Int) : URLSpan(url){
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        val context = widget.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Closes the soft keyboard before leaving the screen.
        imm.hideSoftInputFromWindow(widget.windowToken, 0)
        try {
            if (type == TYPE_URL) {
                val customTabsIntent = CustomTabsIntent.Builder()
                    .setToolbarColor(color)
                    .setShowTitle(true)
                    .build()
                customTabsIntent.launchUrl(context, Uri.parse(super.getURL()))
            } else {
                // "OFFER_AGREEMENT" gets the terms-of-use title; every other key gets the
                // privacy-policy title.
                val title = if (url == "OFFER_AGREEMENT") widget.context.getString(R.string.terms_of_use) else widget.context.getString(R.string.private_policy)
                context.startActivity(Intent(context, BrowseActivity::class.java).putExtra("type", url).putExtra("title", title))
            }
        } catch (e: ActivityNotFoundException) {
            // Falls back to URLSpan's own handling of the link.
            super.onClick(widget)
        }
    }

    companion object {
        const val TYPE_URL = 0
        const val TYPE_HTML = 1
    }
}
