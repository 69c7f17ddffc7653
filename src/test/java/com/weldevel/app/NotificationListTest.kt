/*
 * Checks the notification screen against the stored notification table. With no rows, the status
 * text shows and the list is hidden. With two rows, both are listed and the later one is on top.
 */
package com.weldevel.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.activities.NotificationActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.models.db_tables.Notification
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationListTest {
    @Test
    fun storedNotificationsAreListedNewestFirstAndNoneShowsTheEmptyState() {
        val empty = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, empty.findViewById<TextView>(R.id.text_notify_status).visibility)
        assertEquals(View.GONE, empty.findViewById<RecyclerView>(R.id.notify_recylcer).visibility)

        // The rows differ in their second argument. The row with "2000" is the one expected at the
        // top of the list below.
        Dao.getInstance().instertInToNotificationTable(Notification("Your trip started", "1000", 0))
        Dao.getInstance().instertInToNotificationTable(Notification("Your trip ended", "2000", 1))
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notify_recylcer)
        // Without a measure and layout pass the list creates no child views, so getChildAt(0)
        // would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Your trip ended", list.getChildAt(0).findViewById<TextView>(R.id.notification_message).text)
    }
}
