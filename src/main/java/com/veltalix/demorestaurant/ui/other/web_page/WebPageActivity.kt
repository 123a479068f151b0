/*
 * Shows a web page in a WebView. The launching intent supplies an optional title and url.
 * JavaScript and wide viewport are turned on before the url loads. Leaving by Back or Up finishes
 * the screen with RESULT_OK and hands the intent's order_id back to the caller. The presenter is
 * resolved from Koin's root scope through Moxy.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import kotlinx.android.synthetic.main.activity_web_page.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class WebPageActivity : MvpLocalizedCompatActivity(), WebPageView {
	/**
	 * Moxy keeps this presenter across configuration changes; the factory resolves it from Koin's
	 * root scope with no qualifier or parameters.
	 */
	val presenter by moxyPresenter<WebPagePresenter> {
		getKoin().scopeRegistry.rootScope.get(WebPagePresenter::class, null, null)
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_web_page)
		setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
		// Show the Up button in the action bar.
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		intent.extras?.getString("title")?.let { title = it }
		web_view.settings.javaScriptEnabled = true
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web_view.webViewClient = WebViewClient()
		web_view.settings.useWideViewPort = true
		intent.extras?.getString("url")?.let{web_view.loadUrl(it)}
	}
	
	override fun onBackPressed() {
		val resultIntent = Intent()
		// Requires the launching intent to carry extras; order_id itself may be null and is passed
		// back unchanged.
		val extras = intent.extras!!
		setResult(RESULT_OK, resultIntent.putExtra("order_id", extras.getString("order_id")))
		finish()
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The Up arrow takes the same path as Back, so the caller gets the same result either
			// way.
			android.R.id.home -> {
				onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}
}
