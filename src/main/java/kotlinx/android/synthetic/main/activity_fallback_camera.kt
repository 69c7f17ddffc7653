// The views of layout activity_fallback_camera, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_fallback_camera

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.camerakit.CameraKitView
import com.weldevel.app.R

/**
 * Each getter calls findViewById again on every read; nothing is cached. Because the declared type
 * is non-null, a read throws if the activity has no content view yet or its layout lacks this id.
 */
val Activity.camera: CameraKitView get() = findViewById(R.id.camera)
val Activity.preview: ImageView get() = findViewById(R.id.preview)
val Activity.click: View get() = findViewById(R.id.click)
val Activity.select: View get() = findViewById(R.id.select)
val Activity.close: View get() = findViewById(R.id.close)
val Activity.retake: View get() = findViewById(R.id.retake)
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity.group_visibility: View get() = findViewById(R.id.group_visibility)
