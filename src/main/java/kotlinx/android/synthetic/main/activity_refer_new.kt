// The views of layout activity_refer_new, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_refer_new

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Each read looks the view up again in the activity's views. Reading before setContentView throws,
 * because the types are non-null.
 */
val Activity.cancel_btn: AppCompatImageView get() = findViewById(R.id.cancel_btn)
val Activity.referTitle: TextView get() = findViewById(R.id.referTitle)
val Activity.referSubtitle: TextView get() = findViewById(R.id.referSubtitle)
/**
 * The cast expects the materialprogressbar library's class, so the layout must use that class for
 * this id.
 */
val Activity.share_progress: MaterialProgressBar get() = findViewById(R.id.share_progress)
val Activity.refer_code_text: TextView get() = findViewById(R.id.refer_code_text)
val Activity.refer_list: RecyclerView get() = findViewById(R.id.refer_list)
