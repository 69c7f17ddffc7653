/*
 * Holds the state that the home map and ride screens read and change: the position and ridden
 * path, the screen state, the ride being set up and the booking timer. The position is kept in
 * memory and, through setLastLocation, also in preferences.
 */
package com.weldevel.app.bounceMap

import android.app.Application
import com.google.android.gms.maps.model.LatLng
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.model.PickupItem
import com.weldevel.app.controller.ApiControllerHolder
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.utils.StateLiveData

/** State the home map and the ride screens share. */
class CommonRepo(val app: Application) {
    /**
     * Null until a point is set or recorded; until then lastLocation falls back to preferences.
     */
    private var lastLatLng: LatLng? = null
    private val screen = StateLiveData(ApiCallState.SCREEN_HOME)
    private val ad = AdState()
    private val timer = BookingTimer()

    /** The path ridden so far on this trip. */
    val ridePath = mutableListOf<LatLng>()

    /**
     * Recording a ride point also updates the last known position, so lastLocation follows the
     * rider.
     */
    fun insertRidePathItem(point: LatLng) {
        ridePath.add(point)
        lastLatLng = point
    }

    fun lastKnownLatLng(): LatLng? = lastLatLng

    /** Where the user is: the last fix, or the last position stored. */
    fun lastLocation(): LatLng = lastLatLng ?: LatLng(
        Prefs.getString(ApiControllerHolder.latKey(), "12.95396").toDouble(),
        Prefs.getString(ApiControllerHolder.lonKey(), "77.4908531").toDouble()
    )

    /** Keeps the user's place, also for the next start and for the screens that read the stored position. */
    fun setLastLocation(point: LatLng) {
        lastLatLng = point
        Prefs.putString(ApiControllerHolder.latKey(), point.latitude.toString())
        Prefs.putString(ApiControllerHolder.lonKey(), point.longitude.toString())
    }

    fun screenState() = screen
    fun adState() = ad
    fun bookingTimer() = timer

    /** The marker of the pickup point picked: where it is, the walk to it (minutes), and its icon. */
    class PickupMarker(val lat: String?, val duration: Int?, val url: String?)

    /** What the user chose from the wallet for this ride. */
    class SelectData(val walletLimit: String?)

    /** The ride being set up on the home screen: the bike and its pickup point, and the destination. */
    class AdState {
        private var pickupItem: PickupItem? = null
        private var pickupMarker: PickupMarker? = null
        private var place: SelectLocationPlace? = null
        private var selectData: SelectData? = null

        fun pickupItem() = pickupItem
        fun pickupMarker() = pickupMarker
        fun place() = place
        fun selectData() = selectData

        /**
         * Bike and pickup marker are set together so they describe the same choice; passing null
         * for both clears it.
         */
        fun select(item: PickupItem?, marker: PickupMarker?) {
            pickupItem = item
            pickupMarker = marker
        }

        fun setPlace(place: SelectLocationPlace?) {
            this.place = place
        }

        fun setSelectData(data: SelectData?) {
            selectData = data
        }
    }

    /** The booking's pickup window, in server time. */
    class BookingTimer {
        /**
         * Both stay zero until a booking sets them.
         */
        var pickupTripValidTime = 0L
        var serverDelayTime = 0L
    }
}
