/*
 * Hosts a Flutter camera screen by starting the Flutter engine, registering plugins and answering
 * calls on the "weldevel.bounce/flutter" channel. The Dart side asks which route to show and reads
 * launch options taken from the intent. It can then send back a captured image, which becomes this
 * activity's result. It can also report a Dart error, which is rethrown as a native crash.
 */
package com.weldevel.app.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterMain

class CustomCameraActivity : FlutterActivity() {
    private val openFrontCameraKey = "kOpenFrontCamera"
    private val documentTypeKey = "kDocumentType"


    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the engine is initialised by the time FlutterActivity
        // builds its view.
        initFlutter(applicationContext)
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)

        // Both extras are read once and captured by the handler, so later calls always see the
        // launch values.
        val shouldOpenFrontCamera = intent.getBooleanExtra("shouldOpenFrontCamera", false)
        val documentType = intent.getStringExtra("documentType")
        MethodChannel(flutterView, "weldevel.bounce/flutter").setMethodCallHandler { call, result ->
            if (call.method == "getRoute") {
                result.success("custom-camera")
            } else if (call.method == "initCamera") {
                val params = HashMap<String, Any?>()
                params[openFrontCameraKey] = shouldOpenFrontCamera
                // documentType is null when the extra is absent, and it is passed to Dart as that
                // null.
                params[documentTypeKey] = documentType
                result.success(params)
            } else if (call.method == "sendImageToNative") {
                val params = call.arguments as HashMap<String, String>
                val intent = Intent()
                // toString() on a missing "image" entry yields the text "null" rather than
                // failing.
                intent.putExtra("flutterImageUrl", params["image"].toString())
                setResult(Activity.RESULT_OK, intent)
                // The reply is sent before finish() so the Dart call completes before the activity
                // closes.
                result.success(true)
                finish()
            } else if (call.method == "crashAndroid") {
                val params = call.arguments as HashMap<String, Any>
                val error = params["error"]
                val stack_trace = params["stack"]
               val handler = Handler(Looper.getMainLooper())
                // Posting to the main looper throws outside the channel callback, so the app
                // crashes with the Dart error and stack in the message.
                handler.post {
                    throw RuntimeException("Flutter Crash CustomCamera Error =====: $error \n STRACKTRACE ===== : $stack_trace ")
                }

            } else {
                // Any other method name tells Dart the call is unsupported.
                result.notImplemented()
            }
        }
    }

    private fun initFlutter(applicationContext: Context) {
        FlutterMain.startInitialization(applicationContext)
        // Passes no extra engine arguments and blocks until initialisation has finished.
        FlutterMain.ensureInitializationComplete(applicationContext, arrayOf<String>())
    }
}
