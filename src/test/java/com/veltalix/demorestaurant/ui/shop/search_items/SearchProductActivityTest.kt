package com.veltalix.demorestaurant.ui.shop.search_items

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The product search the shop home opens (its search button): a product found by part of its name. */
@RunWith(RobolectricTestRunner::class)
class SearchProductActivityTest {

    @Test
    fun `the search opened from the home finds a product by name`() {
        val home = ShopFlow.home()
        // The intent the home's search button starts (MainProviderActivity, FakeSearchButton).
        val search = ShopFlow.open(SearchProductActivity::class.java, Intent(home, SearchProductActivity::class.java).apply {
            putExtra("tariff_id", home.presenter.tariffId)
            putExtra("provider_id", home.presenter.providerId)
        })
        val query = search.findViewById<EditText>(R.id.ed_query)
        query.setText("margh")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        check(ShopFlow.until { "Margherita" in ShopFlow.texts(search) }) { "not found: ${ShopFlow.texts(search)}" }
        assertFalse("Pepperoni" in ShopFlow.texts(search))
    }
}
