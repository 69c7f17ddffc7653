// Stand-in for Flutter's v1 host activity (Flutter's engine does not run on the JVM): it shows a
// FlutterView, whose channels callers can reach.
package io.flutter.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.flutter.view.FlutterView

open class FlutterActivity : AppCompatActivity() {
    lateinit var flutterView: FlutterView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A plain panel here, so no Dart code runs.
        flutterView = FlutterView(this)
        setContentView(flutterView)
    }
}
