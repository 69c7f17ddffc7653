/*
 * Shows stored notifications in a RecyclerView, one row each with the message and its time; the
 * adapter reads the given list directly by position.
 */
package com.weldevel.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.models.db_tables.Notification
import java.text.DateFormat
import java.util.Date

/** The stored notifications: message and when it came. */
class NotificationAdapter(private val context: Context, private val notifications: ArrayList<Notification>) :
    RecyclerView.Adapter<NotificationAdapter.Holder>() {
    /**
     * Finds the two text views once per inflated row, so binding only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val message: TextView = view.findViewById(R.id.notification_message)
        val time: TextView = view.findViewById(R.id.notification_time)
    }

    override fun getItemCount() = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val notification = notifications[position]
        holder.message.text = notification.notify_msg
        // A stamp that parses as a whole number is taken as epoch milliseconds and shown in the
        // device's date-time format; any other text, or a number too large for a Long, is shown as
        // stored.
        holder.time.text = notification.time_stamp.toLongOrNull()?.let { DateFormat.getDateTimeInstance().format(Date(it)) } ?: notification.time_stamp
    }
}
