/*
 * Opens WebPageActivity with a url, a title and an order id in its extras. It checks that the
 * activity loads that url and shows the title, and that on Back it finishes with RESULT_OK and the
 * same order id in its result intent.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.other.AppFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageActivityTest {

    @Test
    fun `the page at the given url is loaded and leaving hands back the order id`() {
        AppFlow.startApp()
        val url = "https://api.platform.example:8089/get_info_page"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebPageActivity::class.java)
            .putExtra("url", url).putExtra("title", "Оплата").putExtra("order_id", "42")
        val screen = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        // lastLoadedUrl records the url passed to loadUrl, so the url is checked exactly as it was
        // given.
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("Оплата", screen.title)
        // Back is the step that sets the result, so the result code and the order id are only read
        // after it.
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("42", shadowOf(screen).resultIntent.getStringExtra("order_id"))
    }
}
