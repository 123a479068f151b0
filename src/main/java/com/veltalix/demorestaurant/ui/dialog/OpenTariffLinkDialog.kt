/*
 * Shows a web page in a bottom sheet that opens expanded at nearly full screen height. The caller
 * sets link before the view is built. onCreateView sets up the WebView, takes link from saved
 * state when there is one, and loads it; onSaveInstanceState stores it again. Once the dialog is
 * shown, the sheet is expanded, a collapse is turned into a hide, and setupFullHeight sets the
 * height. Links to tel:, whatsapp: and viber: go to other apps, and all other links load in the
 * same WebView.
 */
package com.veltalix.demorestaurant.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.base.BottomSheetStyledDialog

/**
 * Диалог с запрошенным тарифом
 *
 */
class OpenTariffLinkDialog : BottomSheetStyledDialog() {

    /**
     * Set in onCreateView and read later by the Back key listener.
     */
    lateinit var webView: WebView
    /**
     * Must be set before onCreateView runs unless saved state holds it; reading it while unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var link: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_open_tariff_link, container, false)
        webView = view.findViewById(R.id.tariff_link_web_view)
        setUpWebView(webView)
        savedInstanceState?.getString(KEY_LINK)?.let { link = it }
        webView.loadUrl(link)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check avoids that exception when no link was ever set.
        if (::link.isInitialized) outState.putString(KEY_LINK, link)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Every key event is consumed, so Back only steps back through the page history and never
        // closes the dialog here.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && webView.canGoBack()) webView.goBack()
            true
        }
        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheet: FrameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)!!
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) { }

                // Whenever the sheet ends up collapsed it is moved to hidden, so dragging it down
                // closes it.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        behavior.state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
            })
            setupFullHeight(bottomSheet)
        }
        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Integer division leaves one fifteenth of the screen free at the top: heightPixels 2400
        // gives 2400 - 160 = 2240.
        val desiredHeight = (displayMetrics.heightPixels - (displayMetrics.heightPixels / HEIGHT_PERCENT_OFFSET_TOP))

        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = desiredHeight
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Устанавливает параметры анимации для вью
     *
     * @param view вью, к которому применяется анимация
     */
    private fun slideUp(view: View) {
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            view.height.toFloat(),  // fromYDelta
            0f // toYDelta
        )
        animation.duration = 150
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    /**
     * Настраивает web view
     *
     * @param webView web view
     */
    private fun setUpWebView(webView: WebView) {
        val webSettings = webView.settings
        // JavaScript and DOM storage are on for the page, and LOAD_NO_CACHE makes every load skip
        // the cache.
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var isLinkOpened = true
                if (url != null) {
                    if (url.startsWith("tel:") ||
                        url.startsWith("whatsapp:") ||
                        url.startsWith("viber:")) {
                        try {
                            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(myIntent)
                            view?.reload()
                        } catch (e: Exception) {
                            // When starting the intent throws, a toast is shown and the returned
                            // false lets the WebView try the URL itself.
                            Toast.makeText(requireContext(), R.string.required_app_for_link, Toast.LENGTH_LONG).show()
                            view?.reload()
                            isLinkOpened = false
                        }
                    } else view?.loadUrl(url)
                }
                return isLinkOpened
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The progress bar shows from the start of each page load until
                // onPageCommitVisible, when the new content is about to be drawn.
                requireView().findViewById<ProgressBar>(R.id.tariff_link_progress_bar).isVisible = true
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                requireView().findViewById<ProgressBar>(R.id.tariff_link_progress_bar).isVisible = false
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if ("$errorCode".isNotEmpty()) {
                    // On a load error, the WebView itself gets the same display-based height as
                    // the sheet.
                    val v = requireView().findViewById<WebView>(R.id.tariff_link_web_view)
                    setupFullHeight(v)
                }
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    companion object {
        /**
         * Divisor that setupFullHeight uses for the gap above the sheet.
         */
        const val HEIGHT_PERCENT_OFFSET_TOP = 15

        /**
         * Bundle key shared by onSaveInstanceState and onCreateView for link.
         */
        private const val KEY_LINK = "tariff_link"
    }
}
