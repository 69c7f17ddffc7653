// Stand-in for Flutter's v2 engine (it does not run on the JVM): it carries the Dart executor's
// messenger and the entrypoint it was asked to run.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter's engine takes a Context, not an entrypoint.
 */
class FlutterEngine(val entrypoint: String) {
    val dartExecutor = object : BinaryMessenger {
        override val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    }
}
