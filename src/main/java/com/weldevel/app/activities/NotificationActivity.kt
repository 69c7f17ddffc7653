/*
 * Shows the stored notifications in a vertical list, or a status message when none can be read.
 * onCreate wires the back button, logs the visit and loads from Dao once. onResume clears the
 * ISNOTIFICATION preference flag.
 */
package com.weldevel.app.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.adapters.NotificationAdapter
import com.weldevel.app.extras.AppController
import com.weldevel.app.models.Dao
import com.weldevel.app.models.db_tables.Notification
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity : AppCompatActivity() {

    var adapternotify: NotificationAdapter? = null
    internal var backbutton: ImageButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        backbutton=findViewById<View>(R.id.back) as ImageButton
        backbutton!!.setOnClickListener{finish()}
        AppController.getAnalyticsHelper().track("Notification Visit")
        // Only null switches to the status text. An empty but non-null list still takes the
        // adapter branch and shows an empty list.
        var notifications:ArrayList<Notification>? = Dao.getInstance().readNotificationData()
        if(notifications!=null) {
            adapternotify = NotificationAdapter(this,notifications)
            val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
                    this,
                    RecyclerView.VERTICAL,
                    false
            )
            // These views come from the synthetic bindings of activity_notification, so
            // setContentView must run before this.
            notify_recylcer!!.layoutManager = mLayoutManager
            notify_recylcer!!.adapter = adapternotify
        } else {
            notify_recylcer!!.visibility=View.GONE
            text_notify_status!!.visibility=View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on first creation, so the flag is also cleared when
        // the user returns from another screen.
        Prefs.putBoolean("ISNOTIFICATION",false)
    }
}
