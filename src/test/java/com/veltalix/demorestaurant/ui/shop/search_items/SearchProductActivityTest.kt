/*
 * Robolectric tests of the shop's product search screen, opened with the intent the shop home's
 * search button starts. One test submits part of a product name and expects only the matching
 * product to be listed. The other switches the stored profile's city, gets an empty result for a
 * query, taps the field and searches again. Results arrive asynchronously, so each check polls
 * ShopFlow.until instead of asserting at once.
 */
package com.veltalix.demorestaurant.ui.shop.search_items

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.ui.main.provider.MainProviderActivity
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The product search the shop home opens (its search button): a product found by part of its name. */
@RunWith(RobolectricTestRunner::class)
class SearchProductActivityTest {

    // The intent the home's search button starts (MainProviderActivity, FakeSearchButton).
    private fun open(home: MainProviderActivity) = ShopFlow.open(SearchProductActivity::class.java, Intent(home, SearchProductActivity::class.java).apply {
        // Both ids come from the presenter of an already opened home, so the home has to be
        // created before open() builds this intent.
        putExtra("tariff_id", home.presenter.tariffId)
        putExtra("provider_id", home.presenter.providerId)
    })

    @Test
    fun `the search opened from the home finds a product by name`() {
        val search = open(ShopFlow.home())
        val query = search.findViewById<EditText>(R.id.ed_query)
        query.setText("margh")
        // IME_ACTION_SEARCH imitates the keyboard's search key after the text has been set.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The lowercase part "margh" is expected to match the capitalised "Margherita".
        check(ShopFlow.until { "Margherita" in ShopFlow.texts(search) }) { "not found: ${ShopFlow.texts(search)}" }
        // A product whose name lacks the query must be left out, so the list is filtered rather
        // than the whole menu.
        assertFalse("Pepperoni" in ShopFlow.texts(search))
    }

    @Test
    fun `after a query with no result the query field takes a corrected one`() {
        // Lakeside, chosen in the settings: Sushi Bar, whose products are the rolls
        AppFlow.startApp()
        val profiles = GlobalContext.get().get<ProfileRepository>()
        // The city is changed in the stored profile before the home is opened, so the home and the
        // search both start with city 2.
        profiles.updateProfile(profiles.getProfile().apply { cityId = "2" })
        val search = open(ShopFlow.home("Поиск"))
        val query = search.findViewById<EditText>(R.id.ed_query)
        query.setText("burrito")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A query that matches nothing is expected to show the empty_list text.
        check(ShopFlow.until { search.getString(R.string.empty_list) in ShopFlow.texts(search) }) { "no empty result: ${ShopFlow.texts(search)}" }
        // The user taps the field (its left part, away from the clear icon) to correct the query.
        val at = IntArray(2).also { query.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // The events go through the decor view in window coordinates, a quarter of the field's
            // width in and half its height down, so they are routed as a real tap would be.
            search.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + query.width / 4f, at[1] + query.height / 2f, 0))
        }
        // Stops early if the touch never reached the field.
        check(query.isFocused) { "the tap does not reach the query field" }
        query.setText("roll")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait also requires fullscreen_dialog to be hidden, so it passes only once that view
        // no longer covers the list.
        check(ShopFlow.until { ShopFlow.texts(search).containsAll(listOf("Philadelphia roll", "Vegetable roll"))
                && !search.findViewById<View>(R.id.fullscreen_dialog).isShown }) { "no rolls: ${ShopFlow.texts(search)}" }
    }
}
