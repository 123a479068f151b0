/*
 * Shows a web page in a WebView, chosen by the "type" intent extra: HTML fetched through
 * BrowseViewModel, a URL from the "url" extra, or a fixed value. Three LiveData observers connect
 * the activity to the view model. Screen states switch the WebView's visibility and a fullscreen
 * loading or warning dialog. Links whose scheme another app should handle are passed to that app
 * as an Intent, and the activity then finishes. The observers are registered before any request
 * starts, so every state or HTML value the view model posts reaches the UI.
 */
package com.veltalix.demorestaurant.ui.other.browse

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.LocalizationActivity
import com.veltalix.demorestaurant.util.NetworkState
import com.veltalix.demorestaurant.util.ui.UiUtils.Companion.changeFullscreenDialogState
import com.veltalix.demorestaurant.util.ui.UiUtils.Companion.hideKeyboard
import com.veltalix.demorestaurant.util.ui.UiUtils.Companion.showSnackBar
import org.koin.androidx.viewmodel.ext.android.viewModel

class BrowseActivity : LocalizationActivity() {

    private val viewModel: BrowseViewModel by viewModel()
    /**
     * Keeps the last non-null profile posted by the view model; null posts leave the previous
     * value in place.
     */
    private var profile: Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        title = intent.getStringExtra("title")

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel.profile.observe(this, Observer {
            if (it != null) {
                profile = it
            }
        })

        // A null value is ignored. An empty string becomes an Error state with the R.string.empty
        // message. Only non-empty HTML is loaded.
        viewModel.htmlSource.observe(this, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    onHtmlReceived(it)
                } else {
                    handleScreenState(ScreenState.Error(getString(R.string.empty)))
                }
            }
        })

        viewModel.stateLiveData.observe(this, Observer {
            if (it != null) {
                handleScreenState(it)
            }
        })

        // The offline check runs after the observers are attached, so the posted Error reaches
        // handleScreenState; returning here means no request is made.
        if (!NetworkState.isConnectedToInternet(this)) {
            viewModel._screenStateLiveData.postValue(ScreenState.Error(getString(R.string.error)))
            showSnackBar(getString(R.string.error_bad_connection), this)
            return
        }

        // "ABOUT" fetches the info page through the view model, while "BUILDER" and "ORDER_REPORT"
        // load straight into the WebView. Any other non-null type falls through to
        // requestTenantPage below.
        val type = intent.getStringExtra("type")
        if (type != null) {
            when (type) {
                "ABOUT" -> {
                    viewModel.init()
                    return
                }
                "BUILDER" -> {
                    initViews()
                    val value = "Отсутствует"
                        .replace("https://play.google.com/store/apps/details?id=",
                            "market://details?id=")
                    findViewById<WebView>(R.id.webview).loadUrl(value)
                    return
                }
                "ORDER_REPORT" -> {
                    initViews()
                    val url = intent.getStringExtra("url")
                    if (url != null) {
                        findViewById<WebView>(R.id.webview).loadUrl(url)
                        return
                    } else {
                        showSnackBar(getString(R.string.error), this)
                        return
                    }
                }
            }
        }

        // For example, "OFFER_AGREEMENT" matches no branch above and reaches this point, so the
        // view model posts Loading and then HTML or Error. A null type only shows a snackbar and
        // leaves the screen state unchanged.
        if (type != null) {
            viewModel.requestTenantPage(type)
        } else {
            showSnackBar(getString(R.string.error), this)
        }
    }

    /**
     * Must run before content is loaded, because the client installed here posts the Success state
     * when a page finishes loading. Only Success makes the WebView visible again after a Loading
     * or Error state.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        val webSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request gives the string "null", which matches no executable prefix.
                val url = request?.url.toString()
                if (this@BrowseActivity.isUrlExecutable(url)) {
                    startActivity(this@BrowseActivity.getUrlOverridenIntent(url))
                    this@BrowseActivity.finish()
                    return false
                }
                view?.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Repeats the check for the URL that actually finished loading, which covers pages
                // passed directly to loadUrl as well as redirects.
                if (this@BrowseActivity.isUrlExecutable(url)) {
                    startActivity(this@BrowseActivity.getUrlOverridenIntent(url))
                    this@BrowseActivity.finish()
                } else {
                    this@BrowseActivity.viewModel._screenStateLiveData.postValue(ScreenState.Success())
                }
            }
        }
    }

    private fun isUrlExecutable(url: String) = url.startsWith("tel:") || url.startsWith("whatsapp:") ||
            url.startsWith("market:") || url.startsWith("tg:") || url.contains("wa.me")

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Every
     * other matching URL is sent as ACTION_VIEW to whichever app handles it.
     */
    private fun getUrlOverridenIntent(url: String) =
        if (url.startsWith("tel:")) {
            Intent(Intent.ACTION_DIAL, Uri.parse(url))
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }

    /**
     * Success shows the WebView and hides the dialog. Loading also hides the keyboard. Error shows
     * its message in the WARNING dialog. Any other state hides both the dialog and the WebView.
     */
    private fun handleScreenState(screenState: ScreenState) {
        findViewById<WebView>(R.id.webview).visibility = if (screenState is ScreenState.Success)
            View.VISIBLE
        else
            View.GONE

        if (screenState is ScreenState.Loading) {
            hideKeyboard(this@BrowseActivity, null)
            changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "LOADING", null, null)
        } else if (screenState is ScreenState.Error) {
            changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "WARNING", screenState.errorMessage, null)
        } else {
            changeFullscreenDialogState(findViewById(R.id.fullscreen_dialog), "HIDDEN", null, null)
        }
    }

    private fun onHtmlReceived(htmlSource: String) {
        if (htmlSource.isNotEmpty()) {
            initViews()
            findViewById<WebView>(R.id.webview).loadDataWithBaseURL(null, htmlSource, "text/html", "UTF-8", null)
        }
    }

    /**
     * Steps back through the WebView's own history before leaving the activity.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webview).canGoBack()) {
            findViewById<WebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar's up arrow through the same history-aware back handling.
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.home) {
            super.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
