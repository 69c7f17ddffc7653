/*
 * Serves as the application object: it starts the SDKs in onCreate, keeps a ride session that
 * survives process restarts through Prefs, and hands screens, intents and settings to the hooks
 * that BaseApplication declares. Shared state lives in two places. The instance holds rideSession
 * and a few flags, and the companion object holds the analytics helpers, bounceApi, tripRepo and
 * commonRepo for the whole process. Order matters: onCreate must build Prefs before it restores
 * the session. initRepos must run before getTripRepo or getCommonRepo, because both unwrap with !!
 * and throw when nothing has been created yet.
 */
package com.weldevel.app.extras

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDex
import androidx.work.Configuration
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.crashlytics.android.Crashlytics
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.ApiConfig
import com.weldevel.app.BaseApplication
import com.weldevel.app.ScanProps
import com.weldevel.app.activities.LongRideSearchActivity
import com.weldevel.app.analytics.AnalyticsHelper
import com.weldevel.app.analytics.AppsFlyerHelper
import com.weldevel.app.analytics.CoreAnalyticsHelper
import com.weldevel.app.analytics.FirebaseAnalyticsHelper
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.DorbeLiaApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.model.TripData
import com.weldevel.app.beaconscan.job.HelmetJobScheduler
import com.weldevel.app.beaconscan.util.ScanGate
import com.weldevel.app.bounceMap.BikeType
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.controller.ApiControllerHolder
import com.weldevel.app.controller.ApiService
import com.weldevel.app.fuel_upload.FuelUploadFragment
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.paytm.linking.LinkPaytmScreen
import com.weldevel.app.react.BaseReactActivity
import com.weldevel.app.react.ReactFragment
import com.weldevel.app.ride.RideSession
import com.weldevel.app.root.TripRepo
import com.weldevel.app.trip.instructions.TripInstructionsActivity
import com.weldevel.app.viewModel.ErrorViewModel
import com.weldevel.app.viewpagerBottomSheet.ViewPagerBottomSheet
import com.pixplicity.easyprefs.library.Prefs
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import io.fabric.sdk.android.Fabric
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Arrays
import java.util.HashMap
import java.util.UUID

class AppController : BaseApplication(), Configuration.Provider {

    /** WorkManager starts on demand, with the defaults, when the app first asks for it. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * The AppController qualifier sends the call to the companion function. An unqualified call
     * would resolve to this member override and call itself.
     */
    override fun createBounceApi(context: Context, errorHandler: ErrorHandler, userLatLng: (() -> LatLng?)?): BounceApi {
        return AppController.createBounceApi(context, errorHandler, userLatLng)
    }

    /**
     * Returns null while no trip repo exists or no current trip data is held. Otherwise the
     * booking id becomes text, for example 42 becomes "42".
     */
    override fun currentBookingId(): String? {
        val data = tripRepo?.getCurrentTripData() ?: return null
        return data.bookingId.toString()
    }

    /**
     * Throws a NullPointerException through getCommonRepo's !! if initRepos has not run yet.
     */
    override fun commonRepo(): CommonRepo {
        return getCommonRepo()
    }

    override fun currentLocation(): LatLng? {
        return getCommonRepo().lastKnownLatLng()
    }

    override fun showParkingIntroPager(fragmentManager: FragmentManager, activity: Activity) {
        // Always uses the fixed data key "parking_slides_mapping". The dismiss callback does
        // nothing.
        ViewPagerBottomSheet.newInstance("parking_slides_mapping", activity, { }).show(
            fragmentManager, "ParkingSlidesBottomSheet"
        )
    }

    override fun showEndTripIntroPager(fragmentManager: FragmentManager, act: Activity, dataKey: String) {
        Log.e("PARKING_DATA", "PARKING_SLIDES_DATA_KEY $dataKey")
        val bottomSheet = ViewPagerBottomSheet.newInstance(dataKey, act, { })
        // Unlike the parking pager, this sheet cannot be dismissed with back or an outside tap.
        // The user has to finish it.
        bottomSheet.isCancelable = false
        bottomSheet.show(
            fragmentManager, "OnBoardingSlidesBottomSheet"
        )
    }


    /**
     * Assigned in onCreate by restoreOrCreateSession, then replaced by createNewSession. Reading
     * it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var rideSession: RideSession
    /**
     * Read and written by initRepos and reset by checkAndCreateRepos. While false, the next
     * initRepos call that finds an existing trip repo rebuilds bounceApi.
     */
    var cleverTapUserLocationUpdated = false

    override fun onCreate() {
        //Execute AT Push initialization at the very first
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        // Prefs must be built before anything reads it, and restoreOrCreateSession on the next
        // step does read it.
        Prefs.Builder()
            .setContext(this)
            .setMode()
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference()
            .build()

        // Runs early so that currentRideSession and currentRideSessionId have a value before any
        // screen asks for one.
        restoreOrCreateSession()

        // Loads the native libraries React Native needs. This must happen before mReactNativeHost
        // is first used.
        SoLoader.init(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Fills the companion helper that getAnalyticsHelper returns. Calling that getter before
        // this line throws.
        analyticsHelper = CoreAnalyticsHelper(this)
        Fabric.with(this, Crashlytics())
        // instantiate database
        val dao = Dao.getInstance()
        dao.setContexts(this@AppController.applicationContext)
        //multidex initializing
        MultiDex.install(this)
        registerForCleverTapNotifications()
        // The fetch runs asynchronously and onCreate does not wait for it.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        fireBaseAnalyticsHelper = FirebaseAnalyticsHelper(this)
        CleverTapAPI.getDefaultInstance(this)?.setOptOut(false)
        CleverTapAPI.getDefaultInstance(this)?.enableDeviceNetworkInfoReporting(true)

        appsFlyerHelper = AppsFlyerHelper(this)
        // JobScheduler and JobInfo need Lollipop, so older devices never schedule the helmet scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setUpHelmetScanJob()
        }
    }

    override fun bounceApi(context: Context, errorHandler: ErrorHandler): BounceApi {
        // Builds a new BounceApi on every call. It does not return the stored companion bounceApi.
        return createBounceApi(context, errorHandler)
    }

    //Register for CleverTap Notifications
    private fun registerForCleverTapNotifications() {
        // Any exception is caught and dropped, so a failure to create the channel does not stop
        // onCreate.
        try {
            CleverTapAPI.createNotificationChannel(applicationContext, "id-Notifications", "Notifications", "Notifications", NotificationManager.IMPORTANCE_MAX, true)
        } catch (e: Exception) {
        }
    }

    override fun currentRideSessionId(): String = rideSession.sessionId()

    override fun getCoreAnalyticsHelper(): AnalyticsHelper = getAnalyticsHelper()

    override fun getCoreAppsFlyerHelper(): AnalyticsHelper = getAppsFlyerHelper()

    /**
     * Api call to update the FCM token on server when is is modified
     */
    fun updateFCMTokenWithServer(newUser: Boolean = false) {

        // Works only for a user with a stored permanent token. A missing or empty token skips the
        // whole update.
        val token = Prefs.getString("PERMANT_TOKEN", null)
        if (!TextUtils.isEmpty(token)) {
            val instanceID = FirebaseInstanceId.getInstance()

            instanceID.instanceId
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // The token is read only after the task succeeds. A failed task sends
                            // nothing.
                            val newToken = task.result!!.token
                            val storedToken = Prefs.getString(ApiControllerHolder.fcmKey(), null)

                            // && binds tighter than ||, so the token is sent when it is non-empty
                            // and either differs from the stored one or newUser is true. Example:
                            // stored "a" and new "a" with newUser false sends nothing, while the
                            // same pair with newUser true sends.
                            if (newToken != storedToken && !TextUtils.isEmpty(newToken) || !TextUtils.isEmpty(newToken) && newUser) {
                                //send this new token to server which was updated
                                CleverTapAPI.getDefaultInstance(this@AppController)?.pushFcmRegistrationId(newToken)
                                Log.d("FCM TOKEN", "FCM token changed")
                                val queryMap = HashMap<String, String>()
                                // Uses the last saved coordinates, or fixed fallbacks when none
                                // are stored.
                                queryMap.put("lat", Prefs.getString(ApiControllerHolder.latKey(), "12.95396"))
                                queryMap.put("lon", Prefs.getString(ApiControllerHolder.lonKey(), "77.4908531"))


                                val bodyMap = HashMap<String, String>()
                                bodyMap["fcm_token"] = newToken

                                // FcmTokenCallback saves the token only on a successful response.
                                // After a failed upload the stored value stays old, so a later
                                // call sees a difference and sends again.
                                ApiService.create().UpdateFcmToken(ApiControllerHolder.appToken(), Prefs.getString("PERMANT_TOKEN", ""), queryMap, bodyMap).enqueue(FcmTokenCallback(newToken))
                            }
                        }
                    }
        }
    }

    override fun getInstructionsIntent(context: Context, bookingId: Int?, cycleBookingId: Int?): Intent {
        // A cycle booking gets bookingId and bike_type CYCLE extras. Any other case starts the
        // instructions screen with no extras.
        if (cycleBookingId != null) {
            val intent = Intent(context, TripInstructionsActivity::class.java)
            intent.putExtra("bookingId", cycleBookingId)
            intent.putExtra("bike_type", BikeType.CYCLE.name)
            return intent
        } else {
            return Intent(context, TripInstructionsActivity::class.java)
        }
    }

    override fun getLongRideIntent(context: Context): Intent {
        return Intent(context, LongRideSearchActivity::class.java)
    }

    override fun getHomeActivityIntent(context: Context): Intent {
        return Intent(context, HomeActivity::class.java)
    }

    override fun getPaytmLinkScreenIntent(context: Context): Intent {
        return Intent(context, LinkPaytmScreen::class.java)
    }

    override fun getAppToken(): String {
        return ApiControllerHolder.appToken()
    }

    override fun startReactActivityInstance(context: Context, module: String, startInRoot: Boolean, initProps: Bundle?, startForResult: Boolean) {
        // startForResult plays no part here.
        BaseReactActivity.startInstance(context, module, startInRoot, initProps)
    }

    override fun createReactFragment(context: Context, module: String, startInRoot: Boolean, initProps: Bundle?, startForResult: Boolean): Fragment {
        return ReactFragment.newInstance(context, module, initProps)
    }

    override fun createFuelReceiptScreenFragment(context: Context, sourcePage: String, tripData: Any?): Fragment {
        // tripData is cast to TripData, so null or any other type throws ClassCastException.
        return FuelUploadFragment.newInstance(context, tripData as TripData)
    }

    override fun getReactNativeHost(): ReactNativeHost {
        return mReactNativeHost
    }

    override fun oocLiveData(): MutableLiveData<Boolean> {
        return oocFence
    }

    override fun currentRideSession(): RideSession {
        return rideSession
    }

    /**
     * Backed by Prefs, so it survives process restarts. It reads 0 when never set.
     */
    private var lastSessionCreatedTime: Long
        get() = Prefs.getLong("lastSessionCreatedTime", 0L)
        set(value) = Prefs.putLong("lastSessionCreatedTime", value)

    /**
     * Null when no session id has been saved, which makes isSessionStillFresh false.
     */
    private var lastSessionIdStore: String?
        get() = Prefs.getString("lastSessionId", null)
        set(value) = Prefs.putString("lastSessionId", value)

    override fun clearDataOrCreateNewSession() {
        // A fresh session is kept as it is. Only a stale one is replaced.
        if (!isSessionStillFresh) {  // in case of 20 mins, we can consider the session as dead
            createNewSession()
        }
    }

    /**
     * Freshness is measured from creation. For example, a session created at T is restored at T
     * plus 19 minutes, but replaced at T plus 21 minutes.
     */
    private fun restoreOrCreateSession() {
        if (isSessionStillFresh) {
            restoreSession()
        } else {
            createNewSession()
        }
    }

    // A stored session stays valid for 20 minutes
    private val isSessionStillFresh: Boolean
        get() = (lastSessionIdStore != null
                && System.currentTimeMillis() - lastSessionCreatedTime <= 1200000L)

    private fun restoreSession() {
        // The !! holds here because this is only called after isSessionStillFresh has confirmed
        // the stored id is non-null.
        rideSession = RideSession(lastSessionIdStore!!)
        rideSession.restore(this)
    }

    override fun createNewSession() {
        val id = generateRandomSessionId()
        rideSession = RideSession(id)
        lastSessionIdStore = id
        // Storing the time restarts the 20-minute window. Restoring a session does not touch the
        // time, so the window still counts from the original creation.
        lastSessionCreatedTime = System.currentTimeMillis()
    }

    private fun generateRandomSessionId(): String {
        return UUID.randomUUID().toString()
    }

    var homeErrorHandlerInitialized: Boolean = false

    override fun onGotSearchLatLng(location: Location) {

        // Only the first location after process start reaches CleverTap. After that the flag stays
        // true.
        if (!homeErrorHandlerInitialized) {
            CleverTapAPI.getDefaultInstance(this)?.setLocation(location)
            homeErrorHandlerInitialized = true
        }

    }


    override fun httpClient(): OkHttpClient {
        val appToken = ApiControllerHolder.appToken()
        DorbeLiaApi.instance()
        // Builds a new client on each call with an empty ErrorHandler and an interceptor that
        // passes each request on unchanged.
        return BounceApi.httpClient(this, appToken, object : ErrorHandler {}, Interceptor { chain ->
            chain.proceed(chain.request())
        }).build()
    }

    override fun getScanProps(): ScanProps {
        // Missing user id or token becomes an empty string rather than null.
        return ScanProps(Prefs.getString("user_id", ""),
                "consumer",
                "/helmets/helmet_scan",
                Prefs.getString("PERMANT_TOKEN", "")
        )
    }


    override fun getPackage(): String {
        return "com.weldevel.app"
    }

    override fun getRazorpayKey(): String {
        return "YOUR_RAZORPAY_KEY_ID"
    }

    fun checkAndCreateRepos() {
        // Acts only when no trip repo exists. initRepos then sets the flag true and the next line
        // sets it back to false, so the following initRepos call rebuilds bounceApi.
        if (tripRepo == null) {
            initRepos(this, object : ErrorHandler {})
            cleverTapUserLocationUpdated = false
        }
    }

    /**
     * Created on first access and shared through oocLiveData, so every observer sees the same
     * instance.
     */
    val oocFence: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    override fun baseUrl(): String {
        return ApiConfig.url("https://appapi.rides.example")
    }

    val mReactNativeHost: ReactNativeHost by lazy {
        // Developer support is off, so the host runs the bundled JavaScript. A native module is
        // available to the React screens only if its package is listed in getPackages.
        object : ReactNativeHost(this) {
            override fun getUseDeveloperSupport(): Boolean {
                return false
            }

            override fun getPackages(): List<ReactPackage> {
                return Arrays.asList<ReactPackage>(
                        MainReactPackage(),
                        ReanimatedPackage(),
                        RNGestureHandlerPackage()
                )
            }
        }
    }

    val errorViewModel: ErrorViewModel by lazy {
        ErrorViewModel()
    }

    fun legacyBaseUrl(): String {
        // replace removes every "/api/" in the resolved URL, not only a trailing one.
        return ApiConfig.url("\thttps://scooters.example/api/").replace("/api/", "")
    }


    fun userBaseUrl(): String {
        return ApiConfig.url("https://user.scooters.example")
    }

    /**
     * Generic so it fits whatever body type UpdateFcmToken returns. onFailure does nothing, so the
     * token is simply not saved.
     */
    private class FcmTokenCallback<T>(private val token: String) : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                Prefs.putString(ApiControllerHolder.fcmKey(), token)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
        }
    }

    /**
     * These fields last as long as the process. The helpers are filled in onCreate, and the repos
     * and bounceApi in initRepos.
     */
    companion object {
        private lateinit var analyticsHelper: AnalyticsHelper

        private lateinit var appsFlyerHelper: AnalyticsHelper

        private lateinit var fireBaseAnalyticsHelper: AnalyticsHelper

        /**
         * Current [BounceApi]
         */
        @JvmStatic
        lateinit var bounceApi: BounceApi

        private var tripRepo: TripRepo? = null

        private var commonRepo: CommonRepo? = null

        @JvmStatic
        fun getAnalyticsHelper(): AnalyticsHelper {
            return analyticsHelper
        }

        @JvmStatic
        fun getAppsFlyerHelper(): AnalyticsHelper {
            return appsFlyerHelper
        }

        @JvmStatic
        fun getEventHelper(): AnalyticsHelper {
            return fireBaseAnalyticsHelper
        }

        @JvmStatic
        fun getTripRepo(): TripRepo {
            // Throws a NullPointerException before initRepos. Callers that may run earlier should
            // use getTripRepoNew.
            return tripRepo!!
        }

        @JvmStatic
        fun getTripRepoNew(): TripRepo? {
            return tripRepo
        }

        @JvmStatic
        fun getCommonRepo(): CommonRepo {
            return commonRepo!!
        }

        /**
         * Get common repo safe common repo.
         *
         * @return the common repo, or null when it is not created yet
         */
        @JvmStatic
        fun getCommonRepoSafe(): CommonRepo? {
            return commonRepo
        }

        /** Sends the current FCM token to the server when it changed (push calls this on a new token). */
        @JvmStatic
        fun refreshFcmTokenForController(controller: AppController) = controller.updateFCMTokenWithServer()

        @JvmStatic
        fun getInstance(context: Context): AppController {
            // The cast succeeds only when the application class is AppController. Otherwise it
            // throws ClassCastException.
            return context.applicationContext as AppController
        }


        /**
         * This function generates new Repos and will update the Singleton repos objects
         *
         * @param app          the application
         * @param errorHandler the handler for service calls
         */
        @JvmStatic
        fun initRepos(app: Application, errorHandler: ErrorHandler) {
            // commonRepo is created first because TripRepo takes it in its constructor. Each repo
            // is built at most once unless code elsewhere resets it.
            if (commonRepo == null)
                commonRepo = CommonRepo(app)
            if (tripRepo == null) {
                // The first call creates bounceApi before TripRepo so the trip repo receives a
                // ready instance.
                refreshBounceApi(app, errorHandler)
                tripRepo = TripRepo(
                        app,
                        bounceApi,
                        commonRepo!!, "https://appapi.rides.example")
            } else if (!getInstance(app).cleverTapUserLocationUpdated)
                refreshBounceApi(app, errorHandler)
            getInstance(app).cleverTapUserLocationUpdated = true
        }

        /**
         * Re created the bounce api with fresh headers and urls
         *
         * @param context      context of java
         * @param errorHandler the handler for service calls
         */
        @JvmStatic
        fun refreshBounceApi(context: Context, errorHandler: ErrorHandler) {
            // Replaces the shared field only. TripRepo received its object at construction, so
            // reassigning this field does not change the instance TripRepo holds.
            bounceApi = createBounceApi(context, errorHandler)
        }

        fun createBounceApi(context: Context, errorHandler: ErrorHandler, userLatLng: (() -> LatLng?)? = null): BounceApi {
            val appToken = ApiControllerHolder.appToken()
            // Tokens are read at call time, so a new instance picks up whatever permanent token is
            // stored now.
            val permanentToken = Prefs.getString("PERMANT_TOKEN", "")
            return BounceApi.create(
                context, "https://appapi.rides.example", appToken,
                permanentToken, errorHandler, Interceptor { chain ->
                    chain.proceed(chain.request())
                }
            )
        }


    }


    private fun setUpHelmetScanJob() {
        // The job is scheduled only when ScanGate allows both scanning and scheduling.
        if (ScanGate.canScan()) {
            if (ScanGate.canSchedule()) {
                val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val serviceName = ComponentName(this, HelmetJobScheduler::class.java)
                // The fixed job id 111 means JobScheduler replaces an earlier job with the same id
                // instead of adding a second one. The period is 1000 × 60 × 60 × 24 = 86,400,000
                // ms, one day, and the job runs only while charging with any network.
                val builder = JobInfo.Builder(111, serviceName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(true)
                        .setPeriodic(1000L * 60L * 60L * 24L)

                jobScheduler.schedule(builder.build())

            }
        }
    }


}
