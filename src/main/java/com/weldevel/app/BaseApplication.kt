/*
 * Declares, as abstract members, everything the app's shared modules need from the running
 * application: API clients, repos, screen intents and React Native screens, the current ride
 * session and booking, analytics, location and config values. App.get reaches it from any Context.
 * Helpers such as ApiConfig, AnalyticsTracker and ScanRepository call these members on each use
 * rather than keeping copies, so whatever the subclass returns at call time is what they see.
 */
package com.weldevel.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.facebook.react.ReactNativeHost
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.analytics.AnalyticsHelper
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.ride.RideRepo
import com.weldevel.app.ride.RideSession
import com.weldevel.app.selectLocation.PlaceRepo
import okhttp3.OkHttpClient

/**
 * The application as the app's modules see it: the app module (AppController) supplies the repos,
 * API clients, screens and sessions behind these members.
 */
abstract class BaseApplication : Application() {
    /**
     * One PlaceRepo made with the application and shared by every caller of getPlaceRepo.
     */
    private val placeRepo = PlaceRepo()

    fun getPlaceRepo(): PlaceRepo = placeRepo

    /**
     * A new RideRepo on every call, built on this application, so callers never share an instance.
     */
    fun rideRepo(): RideRepo = RideRepo(this)

    abstract fun createBounceApi(context: Context, errorHandler: ErrorHandler, userLatLng: (() -> LatLng?)?): BounceApi
    abstract fun bounceApi(context: Context, errorHandler: ErrorHandler): BounceApi
    abstract fun currentBookingId(): String?
    abstract fun commonRepo(): CommonRepo
    abstract fun currentLocation(): LatLng?
    abstract fun showParkingIntroPager(fragmentManager: FragmentManager, activity: Activity)
    abstract fun showEndTripIntroPager(fragmentManager: FragmentManager, act: Activity, dataKey: String)
    /**
     * Read by ApiConfig.sessionId and getSessionId on each access, so they see whatever the
     * subclass returns at that moment.
     */
    abstract fun currentRideSessionId(): String
    abstract fun currentRideSession(): RideSession
    abstract fun clearDataOrCreateNewSession()
    abstract fun createNewSession()
    abstract fun getCoreAnalyticsHelper(): AnalyticsHelper
    abstract fun getCoreAppsFlyerHelper(): AnalyticsHelper
    abstract fun getInstructionsIntent(context: Context, bookingId: Int?, cycleBookingId: Int?): Intent
    abstract fun getLongRideIntent(context: Context): Intent
    abstract fun getHomeActivityIntent(context: Context): Intent
    abstract fun getPaytmLinkScreenIntent(context: Context): Intent
    abstract fun getAppToken(): String
    /**
     * openScreen calls this with no props and without asking for a result.
     */
    abstract fun startReactActivityInstance(context: Context, module: String, startInRoot: Boolean, initProps: Bundle?, startForResult: Boolean)
    abstract fun createReactFragment(context: Context, module: String, startInRoot: Boolean, initProps: Bundle?, startForResult: Boolean): Fragment
    abstract fun createFuelReceiptScreenFragment(context: Context, sourcePage: String, tripData: Any?): Fragment
    abstract fun getReactNativeHost(): ReactNativeHost
    abstract fun oocLiveData(): MutableLiveData<Boolean>
    abstract fun onGotSearchLatLng(location: Location)
    /**
     * What ApiConfig.buildClient hands out.
     */
    abstract fun httpClient(): OkHttpClient
    /**
     * ScanRepository asks for this on every post, for the user, path and token of the scan dump.
     */
    abstract fun getScanProps(): ScanProps
    abstract fun getPackage(): String
    abstract fun getRazorpayKey(): String
    abstract fun baseUrl(): String

    /** What the app's object graph hands out: the app itself keeps the session, and the core analytics. */
    val sessionManager: BaseApplication get() = this
    /**
     * Asked of getCoreAnalyticsHelper on each read, the same helper AnalyticsTracker.getInstance
     * returns.
     */
    val analyticsTracker: AnalyticsHelper get() = getCoreAnalyticsHelper()

    fun getSessionId(): String = currentRideSessionId()
}
