/*
 * Bridges trip operations to JavaScript, with each read starting from the current trip held by
 * TripRepo. Trip data is sent as Gson JSON. The extras combine stored confirmation info, the user
 * location passed in at construction and the bike position. Cancelling and ending a trip are
 * delegated to TripRepo and EndTripHelper. Each callback method invokes its callback once, with
 * null or false when there is no current trip.
 */
package com.weldevel.app.react

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.weldevel.app.api.model.TripData
import com.weldevel.app.endTrip.EndTripHelper
import com.weldevel.app.extras.AppController
import com.weldevel.app.model.ConfirmationInfo
import com.weldevel.app.model.CurrentTripExtra
import com.weldevel.app.root.TripRepo
import com.pixplicity.easyprefs.library.Prefs

@ReactModule(name = TripModule.NAME)
class TripModule(
    context: ReactApplicationContext,
    val userLatLng: LatLng?
) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "TripModule"
    }

    override fun getName(): String {
        return NAME
    }

    /**
     * Fetched from AppController on first use, not when the module is constructed.
     */
    val tripRepo: TripRepo by lazy { AppController.getTripRepo() }

    @ReactMethod
    fun getCurrentTripData(callback: Callback) {
        tripRepo.getCurrentTripData()?.let { tripData ->
            val gson = Gson()
            val responseStr = gson.toJson(tripData, TripData::class.java)
            callback.invoke(responseStr)
        } ?: run {
            callback.invoke(null)
        }
    }

    @ReactMethod
    fun getCurrentTripExtras(callback: Callback) {
        tripRepo.getCurrentTripData()?.let { tripData ->
            val lastConfirmationInfoExtra1 = Prefs.getString("lastConfirmationInfoExtra1", null)
            lastConfirmationInfoExtra1?.let {
                val gson = Gson()

                val lastConfirmationInfo = gson.fromJson(
                    lastConfirmationInfoExtra1,
                    ConfirmationInfo::class.java
                )

                lastConfirmationInfo?.let {
                    // Stale confirmation info is rejected. For example, stored bookingId "A"
                    // against current trip "B" falls through to the null callback below.
                    if (lastConfirmationInfo.bookingId == tripData.bookingId) {
                        // The user coordinates come from the constructor's LatLng and are null
                        // when it was null.
                        val currentTripExtra = CurrentTripExtra(
                            lastConfirmationInfo.deviceLat,
                            lastConfirmationInfo.deviceLng,
                            lastConfirmationInfo.pickupLat,
                            lastConfirmationInfo.pickupLng,
                            lastConfirmationInfo.timeStamp,
                            lastConfirmationInfo.bookingId,
                            lastConfirmationInfo.pickupTime,
                            lastConfirmationInfo.pickupDistance,
                            userLatLng?.latitude,
                            userLatLng?.longitude,
                            tripData.bikeLat,
                            tripData.bikeLng

                        )
                        val responseStr = gson.toJson(currentTripExtra, CurrentTripExtra::class.java)
                        callback.invoke(responseStr)
                        // This non-local return leaves getCurrentTripExtras, so the null callback
                        // after this block is not invoked a second time.
                        return
                    }
                }
                callback.invoke(null)
            } ?: run {
                callback.invoke(null)
            }
        } ?: run {
            callback.invoke(null)
        }
    }

    @ReactMethod
    fun cancelBooking(
        reason: String?,
        callback: Callback
    ) {
        tripRepo.getCurrentTripData()?.let {
            // Within the lambda, `it` is the cancellation result, not the trip, and it is
            // forwarded to JavaScript unchanged.
            tripRepo.cancelBooking(it.bookingId, reason) {
                callback.invoke(it)
            }
        } ?: run {
            callback.invoke(false)
        }
    }

    @ReactMethod
    fun onEndTrip(bookingId: String, redirectToCC: Boolean) {
        // Redirecting passes the booking id on and finishes the hosting Activity; the finish is
        // skipped when no Activity is attached. Otherwise, the end-trip actions run first and then
        // TripRepo is told that the trip ended.
        if (redirectToCC) {
            EndTripHelper.EndTripActions.redirect(bookingId)
            currentActivity?.finish()
        } else {
            EndTripHelper.EndTripActions.endTrip(reactApplicationContext)
            tripRepo.onTripEnded()
        }
    }
}
