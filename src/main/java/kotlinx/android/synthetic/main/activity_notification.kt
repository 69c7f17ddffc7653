// The views of layout activity_notification, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_notification

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R

/**
 * The view is looked up afresh on every read. If the activity's layout lacks this id, the read
 * throws instead of giving null.
 */
val Activity.notify_recylcer: RecyclerView get() = findViewById(R.id.notify_recylcer)
val Activity.text_notify_status: TextView get() = findViewById(R.id.text_notify_status)
