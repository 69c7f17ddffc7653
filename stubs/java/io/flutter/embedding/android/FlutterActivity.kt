// Stand-in for Flutter's v2 host activity (Flutter's engine does not run on the JVM).
package io.flutter.embedding.android

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : AppCompatActivity() {
    var flutterEngine: FlutterEngine? = null
        private set

    open fun getDartEntrypointFunctionName(): String = "main"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(getDartEntrypointFunctionName())
        // An empty panel, where Flutter's activity shows its FlutterView.
        setContentView(FrameLayout(this))
    }
}
