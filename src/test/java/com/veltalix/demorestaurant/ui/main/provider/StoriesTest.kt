package com.veltalix.demorestaurant.ui.main.provider

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mistory.mistoryview.data.entity.MiUserStoryModel
import com.mistory.mistoryview.ui.MiStoryDisplayActivity
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.ui.shop.ShopFlow
import com.veltalix.demorestaurant.started
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shop home's stories (the stand-in's stories of city 1): a tap opens the story viewer at that story. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    @Test
    fun `a story of the home opens in the story viewer`() {
        val home = ShopFlow.home()
        val stories = home.findViewById<RecyclerView>(R.id.rv_stories)
        // Stories load after the home appears.
        check(ShopFlow.until { stories.childCount > 0 }) { "the home shows no stories" }
        // The title is read before the tap, because the viewer's result is later matched against
        // it.
        val title = stories.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString()
        stories.getChildAt(0).performClick()
        val display = ShopFlow.open(MiStoryDisplayActivity::class.java, started(MiStoryDisplayActivity::class.java))
        // The viewer shows the tapped story's images one after another, then the next story's, and closes with
        // the list and what was seen.
        check(ShopFlow.until { display.isFinishing }) { "the viewer never went through the stories" }
        // The finished viewer's result carries the story list with what was seen; a missing list
        // fails here.
        val shown = shadowOf(display).resultIntent.getParcelableArrayListExtra<MiUserStoryModel>(MiStoryDisplayActivity.EXTRA_STORIES)!!
        assertEquals(title, shown[0].userName)
        // Every image of the tapped story was seen: with 3 images, the last seen index is 2.
        assertEquals(shown[0].storyUrls.size - 1, shown[0].lastSeenIndex)
    }
}
