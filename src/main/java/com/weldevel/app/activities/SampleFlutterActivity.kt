/*
 * Hosts a Flutter screen that starts Dart at a named entrypoint, registers the generated plugins
 * and answers calls on one method channel. Loader setup runs before super.onCreate, and the steps
 * that need the engine run after it.
 */
package com.weldevel.app.activities

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterMain

class SampleFlutterActivity : FlutterActivity() {

    private val CHANNEL = "flutter/experimental"
    override fun onCreate(savedInstanceState: Bundle?) {
        val appContext = applicationContext
        // This blocks until the Flutter loader is ready, so super.onCreate can build its engine.
        init(appContext)

        super.onCreate(savedInstanceState)


        // super.onCreate sets flutterEngine, so this call and the channel setup must follow it.
        GeneratedPluginRegistrant.registerWith(ShimPluginRegistry(flutterEngine!!))

        MethodChannel(
                flutterEngine!!.dartExecutor,
                CHANNEL
        ).setMethodCallHandler { call, result ->
            if (call.method == "getBatteryLevel") {
                // A fixed string is returned, and no battery reading is taken.
                val batteryLevel = "WORKINGGG"
                result.success(batteryLevel)
            } else {
                result.notImplemented()
            }
        }
    }

    private fun init(context: Context) {
        FlutterMain.startInitialization(context)
        FlutterMain.ensureInitializationComplete(context, arrayOf())
    }

    override fun getDartEntrypointFunctionName(): String {
        return "thirdMain"
    }
}
