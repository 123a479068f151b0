/*
 * A Robolectric test that places a taxi order, opens its tracking screen and moves the order
 * through two statuses, recording the title after each change.
 */
package com.veltalix.demorestaurant.ui.tracking

import android.widget.TextView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A placed taxi order on the tracking screen: its status follows the stand-in as it moves the order. */
@RunWith(RobolectricTestRunner::class)
class TrackingTaxiTest {

    @Test
    fun statusFollowsTheServerAsItMovesTheOrder() {
        val id = placeOrder()
        val screen = openTracking(id)
        val title = { screen.findViewById<TextView>(R.id.tv_title).text.toString() }
        val titles = mutableListOf(title())
        for (status in listOf("car_assigned", "executing")) {
            moveOrder(id, status)
            // Waits for any change of title rather than a given text, because each status's
            // wording is checked only by being distinct.
            waitFor("status $status shown", POLL_STEP) { title() != titles.last() }
            titles += title()
        }
        assertEquals(screen.getString(R.string.search_suitable_executor), titles[0])
        // Three distinct titles: the search title plus one for each of the two statuses.
        assertEquals(3, titles.distinct().size)
    }
}
