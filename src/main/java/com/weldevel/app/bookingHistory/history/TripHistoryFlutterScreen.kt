/*
 * Hosts a Flutter screen inside an Android activity and answers the calls the Flutter code makes
 * over the "weldevel.bounce/flutter" method channel. onCreate first prepares the Flutter runtime,
 * then calls super.onCreate, registers the plugins and reads the stored token once. It then
 * installs a single handler that dispatches on the method name. Some calls return data: the
 * starting route, a settings map built from preferences, build info and API headers, and the
 * default bike type. The others trigger native actions: opening contact-us, launching the
 * long-ride search or crashing the app; unknown names get notImplemented.
 */
package com.weldevel.app.bookingHistory.history

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.weldevel.app.activities.LongRideSearchActivity
import com.weldevel.app.api.BounceApi
import com.weldevel.app.extras.AppController
import com.weldevel.app.newCity.BikeTypeConfig
import com.weldevel.app.utils.ContactUsHelper
import com.pixplicity.easyprefs.library.Prefs
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.view.FlutterMain
import java.util.HashMap

class TripHistoryFlutterScreen : FlutterActivity() {
    private val USER_TOKEN = "TOKEN"
    private val BASE_URL = "BASE_URL"
    private val LEGACY_BASE_URL = "LEGACY_BASE_URL"
    private val USER_MOBILE = "MOBILE"
    private val USER_EMAIL = "EMAIL"
    private val ANDROID_SDK_VERSION_CODE = "ANDROID_VERSION"
    private val DEVICE_INFO = "DEVICE_INFO"

    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.getInstance(this).checkAndCreateRepos()
        // Flutter initialization is finished here, before super.onCreate builds the activity's
        // Flutter view.
        init(applicationContext)
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        // The token is read only once, so every later getUserSettings call sends the value stored
        // at creation time, or an empty string if none was stored.
        val permanentToken = Prefs.getString("PERMANT_TOKEN", "")

        //Channel creation for the method-call between flutter module and host
        MethodChannel(flutterView, "weldevel.bounce/flutter")
            .setMethodCallHandler { call, result ->
                if (call.method.equals("getRoute")) {
                    // The Flutter module asks for this route to decide which of its screens to
                    // show first.
                    val route = "trip-history"
                    result.success(route)
                } else if (call.method.equals("getUserSettings")) {

                    val userSettings = HashMap<String, Any>()
                    userSettings[USER_TOKEN] = permanentToken
                    userSettings["X-Bounce-Ver"] = "337"
                    userSettings["X-Bounce-Client"] = "android"
                    userSettings[ANDROID_SDK_VERSION_CODE] = Build.VERSION.SDK_INT.toString()
                    userSettings[BASE_URL] = AppController.getInstance(this).baseUrl()
                    userSettings[LEGACY_BASE_URL] = AppController.getInstance(this).legacyBaseUrl()

                        userSettings[USER_EMAIL] = Prefs.getString("email", "")
                        userSettings[USER_MOBILE] = Prefs.getString("MOBILE", "")
                    userSettings[DEVICE_INFO] = "Build: ${Build.DEVICE} Model: ${Build.MODEL}"

                    // These headers are merged last, so any header sharing a key with an earlier
                    // entry, such as "X-Bounce-Ver", replaces that entry.
                    if (BounceApi.getHeaders().isNotEmpty()) {
                        userSettings.putAll(BounceApi.getHeaders())
                    }
                    result.success(userSettings)
                } else if (call.method.equals("getDefaultBikeType")) {
                    result.success(BikeTypeConfig.getDefaultBike())
                } else if (call.method.equals("contactUsButton")) {
                    // The arguments must arrive as a map. A missing "bookingId" becomes the string
                    // "null" through toString.
                    val map = call.arguments as HashMap<String, Int>
                    ContactUsHelper.openContactUs(
                        this,
                        "2.13.8",
                        map["bookingId"].toString()
                    )
                    result.success(true)
                } else if (call.method.equals("navigateLongRideScreen")) {
                    val longTripIntent = Intent(applicationContext, LongRideSearchActivity::class.java)
                    startActivity(longTripIntent)
                    result.success(true)
                } else if (call.method.equals("crashAndroid")) {
                    val map = call.arguments as HashMap<String, Any>
                    val error = map["error"]
                    val stack = map["stack"]

                    // The exception is thrown from a task posted to the main looper, outside the
                    // channel handler, so it ends the app with Flutter's error and stack in its
                    // message.
                    Handler(Looper.getMainLooper()).post {
                        throw RuntimeException(
                            "Flutter Crash TripHistory Error =====: $error \n STRACKTRACE ===== : $stack "
                        )
                    }
                } else
                    result.notImplemented()
            }
    }

    /**
     * startInitialization begins loading Flutter's resources, and ensureInitializationComplete,
     * given no extra arguments, waits until that loading is done.
     */
    private fun init(context: Context) {
        FlutterMain.startInitialization(context)
        FlutterMain.ensureInitializationComplete(context, arrayOf())
    }

}
