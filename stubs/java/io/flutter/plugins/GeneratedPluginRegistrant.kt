// Stand-in for Flutter's generated plugin registrant: the app's Flutter module has no plugins here.
package io.flutter.plugins

import io.flutter.app.FlutterActivity
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry

object GeneratedPluginRegistrant {
    /**
     * Registers no plugins, since both bodies are empty.
     */
    @JvmStatic
    fun registerWith(activity: FlutterActivity) {}

    @JvmStatic
    fun registerWith(registry: ShimPluginRegistry) {}
}
