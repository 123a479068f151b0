/*
 * Checks that BrowseActivity, given a page type in its "type" extra, loads the tenant's HTML for
 * the about page and the offer agreement into its WebView. AppFlow.startApp runs the splash first,
 * so settings and cities are stored before any page opens.
 */
package com.veltalix.demorestaurant.ui.other.browse

import android.content.Intent
import android.webkit.WebView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseActivityTest {

    @Test
    fun `the about and agreement pages show the tenant's html`() {
        AppFlow.startApp()
        // Each pair is a page type and a heading that the page's HTML must contain.
        for ((type, heading) in listOf("ABOUT" to "Demo transport company", "OFFER_AGREEMENT" to "Offer agreement")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), BrowseActivity::class.java).putExtra("type", type).putExtra("title", type)
            val web = Robolectric.buildActivity(BrowseActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webview)
            // The page data arrives asynchronously, so the test waits until the WebView has
            // received loadDataWithBaseURL before it reads the data.
            waitFor("the $type page") { shadowOf(web).lastLoadDataWithBaseURL != null }
            assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(heading))
        }
    }
}
