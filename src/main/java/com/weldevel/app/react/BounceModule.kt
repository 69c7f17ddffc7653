/*
 * Exposes native app services to React Native JavaScript under the name in NAME: request headers,
 * base URLs, stored user data, customer-care contacts, location, and the KYC and rating screens.
 * Most methods reply through one callback with a map or a value. The rest start intents or run
 * lambdas the host passed in at construction. Location fetches go to the supplied handler when
 * there is one; otherwise they go to the current activity, which must then be a BaseReactActivity.
 */
package com.weldevel.app.react

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.weldevel.app.controller.ApiController
import com.weldevel.app.extras.AppController
import com.weldevel.app.newCity.BikeTypeConfig
import com.weldevel.app.rating.RatingDialog
import com.weldevel.app.rating.RatingPrompt
import com.weldevel.app.profile.ProfileKYCActivity
import com.weldevel.app.utils.ContactUsHelper
import com.pixplicity.easyprefs.library.Prefs

@ReactModule(name = BounceModule.NAME)
class BounceModule(
    context: ReactApplicationContext,
    val supportFragmentManager: FragmentManager,
    val showFareBreakup: () -> Unit,
    val locationFetchHandler: LocationFetchHandler? = null // if we dont provide , then currentActivity has to be BaseReactActivity
) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "BounceModule"
    }

    /**
     * React Native registers and looks up the module by this string, so the JavaScript side must
     * use the same name.
     */
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun getAuthHeaders(callback: Callback) {
        // Builds the headers that JavaScript attaches to its own requests. The token header is
        // added only when a non-empty stored token exists, so logged-out requests leave it out.
        val headers = Arguments.createMap()
        headers.putString("X-Bounce-Ver", "337")
        headers.putString("X-Bounce-Client", "android")
        headers.putString("AppToken", ApiController.appToken)
        val token = Prefs.getString("PERMANT_TOKEN", null)
        if (!(token == null || TextUtils.isEmpty(token))) {
            headers.putString("token", token)
        }
        callback.invoke(headers)
    }

    @ReactMethod
    fun getBaseUrl(callback: Callback) {
        callback.invoke(AppController.getInstance(reactApplicationContext).baseUrl())
    }

    @ReactMethod
    fun userUpdated() {
        // Only records a stored flag. Nothing is fetched here.
        Prefs.putBoolean("fetchUserInfo", true)
    }

    @ReactMethod
    fun getCustomerCareInfo(callback: Callback) {
        val info = Arguments.createMap()
        info.putBoolean("shouldCall", ContactUsHelper.shouldCall())
        info.putString("email", ContactUsHelper.email())
        info.putString("phone", ContactUsHelper.phone())
        callback.invoke(info)
    }

    @ReactMethod
    fun invokeCustomerCare() {
        val number = ContactUsHelper.phone()
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        // When no activity is current, the intent is never started.
        val intent =
            Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:${number}") }
        reactApplicationContext.currentActivity?.startActivity(intent)
    }

    @SuppressLint("CheckResult")
    @ReactMethod
    fun getCurrentLocation(callback: Callback) {
        val lfh = locationFetchHandler

        // React Native callbacks may be invoked only once, so whichever path runs must deliver
        // exactly one result.
        if (lfh != null) {
            lfh.fetchLocation {
                callback.invoke(it)
            }
        } else {
            (currentActivity as BaseReactActivity).triggerFetchLocation {
                callback.invoke(it)
            }
        }


    }

    @ReactMethod
    fun openKycScreen() {
        val kycIntent = Intent(reactApplicationContext, ProfileKYCActivity::class.java)
        kycIntent.putExtra("profile_boolean", "sidebar_profile")
        kycIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        reactApplicationContext.currentActivity?.startActivity(kycIntent)
    }

    @ReactMethod
    fun getLegacyBaseUrl(callback: Callback) {
        callback.invoke(AppController.getInstance(reactApplicationContext).legacyBaseUrl())
    }

    @ReactMethod
    fun getUserInfo(callback: Callback) {
        val info = Arguments.createMap()
        // Missing preferences come back as empty strings, so JavaScript always receives all five
        // keys.
        info.putString("email", Prefs.getString("email", ""))
        info.putString("mobile", Prefs.getString("MOBILE", ""))
        info.putString("userId", Prefs.getString("user_id", ""))
        info.putString("appVersion", "2.13.8")
        // Brand and model are joined by two spaces; for example, brand X and model Y give "X  Y".
        info.putString("device", Build.BRAND + "  " + Build.MODEL)
        callback.invoke(info)
    }

    @ReactMethod
    fun closeScreen() {
        currentActivity?.finish()
    }

    @ReactMethod
    fun isProduction(callback: Callback) {
        callback.invoke(true)
    }

    @ReactMethod
    fun showFareBreakup() {
        showFareBreakup.invoke()
    }

    @ReactMethod
    fun showAppRating(callback: Callback) {
        // Each branch invokes the callback once: after the dialog's completion lambda runs, or
        // right away when no prompt is due. JavaScript can therefore wait on it either way.
        if (RatingPrompt.shouldShowRating()) {

            val dialog = RatingDialog.RatingDialogFactory.create("BounceModule") {
                callback.invoke()
            }
            dialog.show(supportFragmentManager, null)

        } else {
            callback.invoke()
        }
    }

    @ReactMethod
    fun setLocation(callback: Callback) {
        (currentActivity as BaseReactActivity).triggerAskForLocation {
            callback.invoke(it)
        }
    }


    @ReactMethod
    fun getGeoId(callback: Callback) {
        callback.invoke(BikeTypeConfig.CityPolygonCodes.geoId())
    }
}
