// Stand-in for Flutter's v1 view and loader (Flutter's engine does not run on the JVM): the view is a
// plain panel that carries the method channels.
package io.flutter.view

import android.content.Context
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class FlutterView(context: Context) : FrameLayout(context), BinaryMessenger {
    override val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
}

object FlutterMain {
    var initialized = false
        private set

    @JvmStatic
    fun startInitialization(context: Context) {}

    @JvmStatic
    fun ensureInitializationComplete(context: Context, args: Array<String>?) {
        // Sets the flag even without startInitialization, which Flutter's loader refuses by
        // throwing.
        initialized = true
    }
}
