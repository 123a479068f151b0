/*
 * Robolectric tests of the chat with the driver on the tracking screen. Each test starts the app,
 * places an order through the tracking helpers and moves it to "car_assigned". It then opens
 * TrackingActivity with the open_chat extra and sends a message from the ChatDialog. A test passes
 * once a text containing "got it" appears in the dialog. The second test also saves the activity's
 * state, finishes it and destroys it, then rebuilds the screen from that bundle to check that the
 * chat comes back for the same order.
 */
package com.veltalix.demorestaurant.ui.dialog.chat

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.StandIn
import com.veltalix.demorestaurant.ui.tracking.TrackingActivity
import com.veltalix.demorestaurant.ui.tracking.dialogOf
import com.veltalix.demorestaurant.ui.tracking.moveOrder
import com.veltalix.demorestaurant.ui.tracking.placeOrder
import com.veltalix.demorestaurant.ui.tracking.startApp
import com.veltalix.demorestaurant.ui.tracking.texts
import com.veltalix.demorestaurant.ui.tracking.trackingIntent
import com.veltalix.demorestaurant.waitFor
import com.veltalix.demorestaurant.ui.tracking.POLL_STEP
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The chat with the driver, opened by the tracking screen's open_chat extra (as a chat notification would). */
@RunWith(RobolectricTestRunner::class)
class ChatDialogTest {

    @Test
    fun aSentMessageIsKeptAndTheDriversReplyShown() {
        startApp()
        val id = placeOrder()
        moveOrder(id, "car_assigned")
        // setup() runs the full lifecycle, so the chat is opened by the extra alone, with no tap.
        val screen = Robolectric.buildActivity(TrackingActivity::class.java, trackingIntent(id).putExtra("open_chat", true)).setup().get()
        val dialog = dialogOf<ChatDialog>(screen)
        dialog.findViewById<EditText>(R.id.ed_message).setText("Я у подъезда")
        dialog.findViewById<ImageButton>(R.id.btn_send).performClick()
        // The reply comes back asynchronously, so the decor view's texts are polled at POLL_STEP
        // until one contains "got it".
        waitFor("the driver's reply", POLL_STEP) { texts(dialog.window!!.decorView).any { it.contains("got it") } }
        // The first stored message of the order record must be the text just typed, which proves
        // the send reached the server and not only the screen.
        assertEquals("Я у подъезда", (StandIn.server.orderRecord(id)!!["messages"] as List<*>).map { (it as Map<*, *>)["text"] }.first())
    }

    @Test
    fun aChatOpenWhenTheProcessIsKilledIsRestoredForItsOrder() {
        startApp()
        val id = placeOrder()
        moveOrder(id, "car_assigned")
        val intent = trackingIntent(id).putExtra("open_chat", true)
        val killed = Robolectric.buildActivity(TrackingActivity::class.java, intent).setup()
        dialogOf<ChatDialog>(killed.get())
        val state = Bundle()
        // The state is saved only after pause and stop, in the same order Android uses before it
        // kills a process.
        killed.pause().stop().saveInstanceState(state)
        killed.get().finish()   // its presenters go, as they do with the process
        killed.destroy()
        // The new activity gets the same intent and the saved bundle; the chat has to be found
        // again and must still be able to send for this order.
        val dialog = dialogOf<ChatDialog>(Robolectric.buildActivity(TrackingActivity::class.java, intent).setup(state).get())
        dialog.findViewById<EditText>(R.id.ed_message).setText("Я у подъезда")
        dialog.findViewById<ImageButton>(R.id.btn_send).performClick()
        waitFor("the driver's reply", POLL_STEP) { texts(dialog.window!!.decorView).any { it.contains("got it") } }
    }
}
