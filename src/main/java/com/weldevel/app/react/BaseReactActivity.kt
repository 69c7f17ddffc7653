/*
 * Hosts a React Native screen inside an Android activity and bridges native location features to
 * it. onCreate builds the launch props (module name, request headers, base URLs, user info and any
 * saved image-picker state) and starts the lazily built ReactInstanceManager. That manager loads a
 * downloaded JS bundle when one exists and the packaged asset otherwise. Lifecycle events, back
 * presses, activity results and permission results are forwarded to the manager and to
 * BaseReactActivityPermissionsDispatcher. JS asks for locations through triggerFetchLocation and
 * triggerAskForLocation, which store a callback that the later steps invoke with a map or null and
 * then clear.
 */
package com.weldevel.app.react

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.RNTextInputMask.RNTextInputMaskPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.clevertap.react.CleverTapPackage
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.reactnative.androidsdk.FBSDKPackage
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.horcrux.svg.SvgPackage
import com.weldevel.app.controller.AppTokenProvider
import com.weldevel.app.extras.AppController
import com.weldevel.app.map.MapUtils
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.root.TripRepo
import com.weldevel.app.selectLocation.SelectLocationInternal
import com.weldevel.feedback_new.fare.FareDetailFragment
import com.pixplicity.easyprefs.library.Prefs
import com.razorpay.rn.RazorpayPackage
import com.reactnative.ivpusic.imagepicker.PickerPackage
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import java.io.File
import java.util.concurrent.TimeUnit

@Suppress("ConstantConditionIf")
class BaseReactActivity : ReactActivity(), DefaultHardwareBackBtnHandler {
    /**
     * Set in onCreate from the "moduleName" extra, and askForLocation reads it, so it must not be
     * read before onCreate or a lateinit access error is thrown.
     */
    lateinit var moduleName: String

    /**
     * Callback for the current-location request in flight, or null when there is none; a new
     * triggerFetchLocation replaces an earlier one without invoking it.
     */
    private var onGotCurrentLocation: ((ReadableMap?) -> Unit)? = null

    /**
     * Callback for a location the user picks in the selection dialog; cleared after each selection
     * result.
     */
    private var onGotAskedLocation: ((ReadableMap?) -> Unit)? = null

    /**
     * Lazy so the view is created with this activity as its context only when onCreate first uses
     * it.
     */
    private val mReactRootView: ReactRootView by lazy {
        RNGestureHandlerEnabledRootView(this)
    }

    /**
     * A single instance is both registered with the instance manager and read here, so the
     * camera-capture fields saved and restored below belong to the module React is actually using.
     */
    private val pickerPackage: PickerPackage by lazy {
        PickerPackage()
    }


    /**
     * With startInRoot the root component "App" is started and the requested module is passed as
     * the "moduleName" prop; otherwise the module itself is the root component. All intent extras,
     * including startInRoot and any initProps, are copied into the props.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appController = AppController.getInstance(this)

        appController.checkAndCreateRepos()

        val startInRoot: Boolean = intent.getBooleanExtra("startInRoot", false)
        // The launching intent must carry a "moduleName" extra, because the value is assigned to a
        // non-null String; startInstance always puts one.
        moduleName = intent.getStringExtra("moduleName")
        val bundle = Bundle()
        if (startInRoot) {
            bundle.putString("moduleName", moduleName)
        }
        bundle.putAll(intent.extras)

        val headerBundle = Bundle()
        headerBundle.putString("X-Ride-Ver", "337")
        headerBundle.putString("X-Ride-Client", "android")
        headerBundle.putString("AppToken", AppTokenProvider.getAppToken())

        val token = Prefs.getString("PERMANT_TOKEN", null)
        // Prefs returns the null default when the key is missing; a null or an empty token both
        // leave the "token" header out, so JS sees no such key.
        if (token != null && !TextUtils.isEmpty(token)) {
            headerBundle.putString("token", token)
        }

        bundle.putBundle("headers", headerBundle)
        bundle.putString("baseUrl", AppController.getInstance(this).baseUrl())
        bundle.putString("legacyBaseUrl", AppController.getInstance(this).legacyBaseUrl())
        bundle.putString("profileUrl", AppController.getInstance(this).userBaseUrl())

        val userInfo = Bundle()
        userInfo.putString("email", Prefs.getString("email", ""))
        userInfo.putString("mobile", Prefs.getString("MOBILE", ""))

        bundle.putBundle("userInfo", userInfo)

        bundle.putBoolean("isProduction", true)

        // On recreation, picker state saved by onSaveInstanceState is handed to JS as
        // "pickerData", and the module's own fields are reset so the restored values exist only in
        // the props.
        if (savedInstanceState != null) {
            val pickerBundle = savedInstanceState.getBundle("pickerData")
            if (pickerBundle != null) {
                bundle.putBundle("pickerData", pickerBundle)
                if (pickerPackage.pickerModule != null) {
                    pickerPackage.pickerModule?.mCurrentMediaPath = null
                    pickerPackage.pickerModule?.mCameraCaptureURI = null
                }
            }
        }

        // This first access to mReactInstanceManager triggers its lazy build, which resolves the
        // bundle file and registers pickerPackage before the app starts.
        mReactRootView.startReactApplication(mReactInstanceManager, if (startInRoot) "App" else moduleName, bundle)

        setContentView(mReactRootView)
    }

    /**
     * Reached through the callback passed to AppReactPackage. Gson returns null for a missing or
     * empty "tripData" string, and in that case no dialog is shown.
     */
    private fun showFareBreakup() {
        val tripData = Gson().fromJson(intent.getStringExtra("tripData"), TripRepo.TripData::class.java)
        if (tripData != null) {
            FareDetailFragment.newInstance(tripData, true).show(supportFragmentManager, "FareDetailsFragment")
        }
    }

    /**
     * Saves picker state only when at least one of the two fields is set, so onCreate restores
     * "pickerData" only after a capture was pending.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (pickerPackage.pickerModule?.mCameraCaptureURI != null || pickerPackage.pickerModule?.mCurrentMediaPath != null) {
            val pickerBundle = Bundle()
            pickerBundle.putString("mCameraCaptureURI", pickerPackage.pickerModule!!.mCameraCaptureURI!!.encodedPath)
            pickerBundle.putString("mCurrentMediaPath", pickerPackage.pickerModule!!.mCurrentMediaPath)
            outState.putBundle("pickerData", pickerBundle)
        }
    }

    /**
     * The picker reset runs before the superclass and the React manager see the result. Code 601
     * is the one checkLocation passes to startResolutionForResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Drop the pending camera capture when the picker's camera was cancelled
        if (61111 == requestCode && Activity.RESULT_OK != resultCode) {
            pickerPackage.pickerModule!!.mCameraCaptureURI = null
            pickerPackage.pickerModule!!.mCurrentMediaPath = null
        }

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {

                }
            }
        } else if (requestCode == 601) {
            // Result of the location settings resolution dialog
            if (resultCode == Activity.RESULT_OK) {
                // Settings are now enabled, so the fetch goes through the dispatcher's permission
                // check; onGotCurrentLocation stays set for that fetch to answer.
                BaseReactActivityPermissionsDispatcher.fetchLocationWithPermissionCheck(this)
            } else {
                // The user declined the settings change, so report no location and drop the
                // callback.
                onGotCurrentLocation?.invoke(null)
                onGotCurrentLocation = null
            }
        }

        // Every result, including the ones handled above, also reaches React so JS modules waiting
        // on their own request codes receive them.
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * React calls this when JS does not consume back; it goes to the activity's own behaviour and
     * bypasses onBackPressed here, which would send the event to React again.
     */
    override fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        mReactInstanceManager.onHostResume(this)
    }

    /**
     * The host is detached and the root view unmounted before the manager itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mReactInstanceManager.onHostDestroy(this)
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication()
        }
        mReactInstanceManager.destroy()
    }

    /**
     * Built on first access in onCreate and kept for the activity's life. Its packages are the
     * app's own package, whose callback opens the fare breakup, the shared picker instance and the
     * common list.
     */
    private val mReactInstanceManager: ReactInstanceManager by lazy {
        return@lazy ReactInstanceManager.builder()
                .setApplication(application)
                .setCurrentActivity(this)
                .setBundleAssetName("index.android.bundle")
                .setJSBundleFile(getBundleFile())
                .setJSMainModulePath("index")
                .addPackage(AppReactPackage(supportFragmentManager) {
                    showFareBreakup()
                })
                .addPackage(pickerPackage)
                .addPackages(getCommonPackages())
                .setUseDeveloperSupport()
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build()
    }

    /**
     * React gets the back press first; if JS does not handle it, React calls
     * invokeDefaultOnBackPressed.
     */
    override fun onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The menu key opens React's developer options dialog and consumes the event; other keys go to
     * the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog()
            return true
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Forwarded so the dispatcher can finish the permission-checked calls started from
     * checkLocation, onActivityResult and triggerAskForLocation.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        BaseReactActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Requests one high-accuracy fix, reverse-geocodes it, and sends lat, lng, accuracy and the
     * place names to the pending callback. A null location, a geocode error and a stream error all
     * report null, and every one of these outcomes clears the callback. Without the fine-location
     * permission it returns without invoking or clearing the callback.
     */
    @SuppressLint("CheckResult")
    fun fetchLocation() {
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(1)

            val locationProvider = ReactiveLocationProvider(applicationContext)
            // Falls back to the last known location, and to no location at all after a further timeout
            val throttledLocation = locationProvider.getLastKnownLocation().timeout(3000, TimeUnit.MILLISECONDS, LocationEmitter.instance)
            // Example: if no fix arrives within 10000 ms the stream switches to the last known
            // location, which gets up to 3000 ms more, so about 13 s pass before the final
            // fallback.
            locationProvider.getUpdatedLocation(locationRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(10000, TimeUnit.MILLISECONDS, throttledLocation)
                    .subscribe({ location: Location? ->
                        if (location != null) {
                            // The result map is built only after geocoding succeeds, so a geocode
                            // failure reports null even though coordinates were found.
                            MapUtils.locationToLatLng(applicationContext, location.latitude, location.longitude)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({ place: SelectLocationPlace ->
                                        val map = Arguments.createMap()
                                        map.putDouble("lat", location.latitude)
                                        map.putDouble("lng", location.longitude)
                                        map.putDouble("accuracy", location.accuracy.toDouble())
                                        map.putString("firstName", place.getFirstName())
                                        map.putString("secondaryName", place.getSecondaryName())
                                        onGotCurrentLocation?.invoke(map)
                                        clearOnGotCurrentLocation()
                                    }) {
                                        onGotCurrentLocation?.invoke(null)
                                        clearOnGotCurrentLocation()
                                    }
                        } else {
                            onGotCurrentLocation?.invoke(null)
                            clearOnGotCurrentLocation()
                        }
                    }) {
                        onGotCurrentLocation?.invoke(null)
                        clearOnGotCurrentLocation()
                    }
        }
    }

    fun getOnGotCurrentLocation(): ((ReadableMap?) -> Unit)? {
        return onGotCurrentLocation
    }

    fun clearOnGotCurrentLocation() {
        onGotCurrentLocation = null
    }

    /**
     * Entry point for JS. It stores the callback first, then checks device settings; the same
     * callback is passed on so settings failures can report directly.
     */
    fun triggerFetchLocation(onGotCurrentLocation: (ReadableMap?) -> Unit) {
        this.onGotCurrentLocation = onGotCurrentLocation
        checkLocation(onGotCurrentLocation)
    }

    /**
     * Asks Play Services whether the current settings satisfy a high-accuracy request. On success
     * the fetch runs through the permission dispatcher. A resolvable failure opens the system
     * dialog, whose result returns to onActivityResult with code 601. Any other failure, or a
     * failure to open the dialog, reports null and clears the callback.
     */
    private fun checkLocation(onGotCurrentLocation: (ReadableMap?) -> Unit) {
        val mLocationRequest = LocationRequest()
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())

        task.addOnSuccessListener(OnSuccessListener {
            BaseReactActivityPermissionsDispatcher.fetchLocationWithPermissionCheck(this)
        })
        task.addOnFailureListener(OnFailureListener { e ->
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(this, 601)
                } catch (sie: IntentSender.SendIntentException) {
                    onGotCurrentLocation(null)
                    clearOnGotCurrentLocation()
                }
            } else {
                onGotCurrentLocation(null)
                clearOnGotCurrentLocation()
            }
        })
    }

    /**
     * Opens the location selection dialog, in issue-reporting mode when moduleName is
     * "issuereporting", with the repo's current place coordinates (or null) as its map default. A
     * chosen place with coordinates is sent as lat, lng and names; a null place or one without
     * coordinates reports null. Both branches clear the callback.
     */
    @SuppressLint("CheckResult")
    fun askForLocation() {
        val selectLocationInternal = SelectLocationInternal()
        selectLocationInternal.setForIssueReporting(moduleName == "issuereporting")

        val coordinates = AppController.getInstance(this).getPlaceRepo()?.getCurrentPlace()?.latLng
        selectLocationInternal.setSetLocationMapDefaultLatLng(coordinates)
        selectLocationInternal.onSelectLocation = { place: SelectLocationPlace? ->
            if (place?.getLatLng() != null) {
                onGotAskedLocation?.let {
                    val map = Arguments.createMap()
                    map.putDouble("lat", place.getLatLng().latitude)
                    map.putDouble("lng", place.getLatLng().longitude)
                    map.putString("firstName", place.getFirstName())
                    map.putString("secondaryName", place.getSecondaryName())
                    it(map)
                }

                clearOnGotAskedLocation()
            } else {
                onGotAskedLocation?.invoke(null)
                clearOnGotAskedLocation()
            }
        }

        selectLocationInternal.show(supportFragmentManager, null)
    }

    fun getOnGotAskedLocation(): ((ReadableMap?) -> Unit)? {
        return onGotAskedLocation
    }

    fun clearOnGotAskedLocation() {
        onGotAskedLocation = null
    }

    /**
     * The callback is stored before the permission check, so askForLocation, reached through the
     * dispatcher, finds it set.
     */
    fun triggerAskForLocation(onGotAskedLocation: (ReadableMap?) -> Unit) {
        this.onGotAskedLocation = onGotAskedLocation
        BaseReactActivityPermissionsDispatcher.askForLocationWithPermissionCheck(this)
    }

    /**
     * Uses the downloaded bundle path stored in prefs only while that file still exists. A missing
     * key or a deleted file falls back to the packaged asset, which is the same name given to
     * setBundleAssetName.
     */
    private fun getBundleFile(): String {
        val storedBundleFile = Prefs.getString("downloadedBundleFileV13", null)

        if (storedBundleFile != null && File(storedBundleFile).exists()) {
            Log.d("FileResourceUtils", "getBundleFile returning $storedBundleFile")
            return storedBundleFile
        } else {
            Log.d("FileResourceUtils", "getBundleFile returning assets")
            return "assets://index.android.bundle"
        }
    }

    @Suppress("FunctionName")
    companion object {

        /**
         * Creates a new list with new package objects on each call, so each instance manager gets
         * its own instances.
         */
        fun getCommonPackages(): MutableList<ReactPackage>? {
            return mutableListOf(LottiePackage(), CleverTapPackage(), com.cl.json.RNSharePackage(), com.inprogress.reactnativeyoutube.ReactNativeYouTube(), FBSDKPackage(), SvgPackage(), RazorpayPackage(), RNTextInputMaskPackage())
        }

        /**
         * initProps are added after moduleName and startInRoot, so keys with those names in
         * initProps override the values set here.
         */
        fun startInstance(context: Context, module: String, startInRoot: Boolean, initProps: Bundle?) {
            val intent = Intent(context, BaseReactActivity::class.java)
            intent.putExtra("moduleName", module)
            intent.putExtra("startInRoot", startInRoot)
            if (initProps != null) {
                intent.putExtras(initProps)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Request code compared in onActivityResult; only the check shown there uses it.
     */
    private val OVERLAY_PERMISSION_REQ_CODE: Int = 199


}
