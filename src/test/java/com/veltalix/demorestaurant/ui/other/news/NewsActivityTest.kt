/*
 * Opens the news list after the splash and checks that a real news item, taken from the
 * presenter's list, opens in NewsReaderDialog with its title and a body free of markup. Every
 * lookup in the presenter's newsList keeps only News items that are not marked fake.
 */
package com.veltalix.demorestaurant.ui.other.news

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.ui.dialog.news_read.NewsReaderDialog
import com.veltalix.demorestaurant.ui.other.AppFlow
import com.veltalix.demorestaurant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {

    @Test
    fun `a news item from the list, promotions among them, opens in the reader as plain text`() {
        AppFlow.startApp()
        val screen = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_news)
        // The wait reads the presenter, not the views: the news counts as loaded once one News
        // item that is not fake is present.
        waitFor("the news") { screen.presenter.newsList.filterIsInstance<News>().any { !it.isFake } }
        val first = screen.presenter.newsList.filterIsInstance<News>().first { !it.isFake }
        // the list asks for no type: the promotion is listed with the news
        assertTrue(screen.presenter.newsList.filterIsInstance<News>().any { it.title == "Free delivery from 2000" })
        // The list is measured and laid out by hand so that a view holder exists for the chosen
        // position. The test relies on newsList indexes being the same as adapter positions.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.findViewHolderForAdapterPosition(screen.presenter.newsList.indexOf(first))!!.itemView.performClick()
        waitFor("the reader") { screen.supportFragmentManager.fragments.any { it is NewsReaderDialog } }
        val reader = screen.supportFragmentManager.fragments.filterIsInstance<NewsReaderDialog>().first()
        // The title and the body are filled in after the dialog shows, so each one is awaited
        // before it is compared.
        waitFor("the news text") { reader.root.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        assertEquals(first.title, reader.root.findViewById<TextView>(R.id.tv_title).text.toString())
        waitFor("the news body") { reader.root.findViewById<TextView>(R.id.tv_description).text.isNotEmpty() }
        // The body holds no '<', so it is shown as plain text and not as raw HTML markup.
        assertFalse(reader.root.findViewById<TextView>(R.id.tv_description).text.contains('<'))
    }
}
