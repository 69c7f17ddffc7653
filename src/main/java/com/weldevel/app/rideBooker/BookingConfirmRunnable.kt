/*
 * Turns a successful booking response and the pickup selection in commonRepo.adState() into a
 * persisted trip. It saves TripData marked BIKE_BOOKED through tripRepo and inserts a
 * BookingDetails JSON record through Dao. It also stores the response's start point in
 * LocationStore, sets the booking timer's expiry and clock offset, and moves the screen to a
 * booked state. The confirmed event is sent last, once that state is in place. The non-null
 * assertions mean a missing pickup marker, pickup item, place, location or response data throws
 * NullPointerException.
 */
package com.weldevel.app.rideBooker

import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.api.TimeFormatter
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.api.model.BookBikeResponse
import com.weldevel.app.api.model.TripData
import com.weldevel.app.bounceMap.ApiCallState
import com.weldevel.app.models.BookingDetails
import com.weldevel.app.models.Dao
import com.weldevel.app.root.TripRepo
import com.google.gson.Gson
import com.weldevel.app.store.LocationStore
import com.pixplicity.easyprefs.library.Prefs

class BookingConfirmRunnable(
  private val response: BookBikeResponse,
  private val consumer: BookBikeConsumer
) : Runnable {

  override fun run() {
    val viewModel = consumer.viewModel

    val pickupMarker = viewModel.commonRepo.adState().pickupMarker()
    val pickupOffsetDuration = pickupMarker?.duration
    val url = pickupMarker?.let {
      TimeFormatter.format(it.url)
    }
    val markerLat = pickupMarker?.lat?.toDouble()
    Prefs.putString("marker_url", "")
    val adData = viewModel.commonRepo.adState()
    // Positional arguments follow TripData's constructor order. pickupExpireDuration converts
    // minutes to milliseconds, so 15 minutes gives 15 * 60 * 1000 = 900000. The second argument
    // repeats the bike type, falling back to keyless when absent.
    viewModel.tripRepo.saveTrip(
        TripData(
            adData?.place()?.address,
            adData?.pickupItem()?.imageUrl.orEmpty(),
            markerLat!!,
            response.data!!.customer_access_code,
            adData?.pickupItem()?.licensePlate!!,
            viewModel.rideAddress.orEmpty(),
            adData?.pickupItem()?.bikeLng!!,
            pickupOffsetDuration,
            response.data.bookingid,
            adData?.pickupItem()?.bikeLat!!,
            adData.place()?.latLng?.longitude!!,
            adData?.pickupItem()?.bikeLng!!,
            adData.pickupItem()?.bikeLat!!,
            adData.place()?.latLng?.latitude!!,
            url!!,
            adData?.selectData()?.walletLimit,
            adData?.pickupItem()?.model!!,
            0L,
            0L,
            false,
            false,
            bikeType = adData.pickupItem()?.bikeType ?: BikeType.keyless,
            tripServerTimeStamp = response.data.current_server_time_stamp,
            pickupExpireDuration = response.data.pickup_expire_in_min * 60 * 1000L,
            lockBleMacId = response.data.ble_mac,
            rcUrl = response.data.rc_url,
            insuranceUrl = response.data.insurance_url,
            isTripStarted = false,
            bikeId = adData.pickupItem()?.bikeId,
            bleId = response.data.encryption_encryption_key,
            isElectric = response.data.is_electric
        ).apply { tripStatus = TripRepo.TripStatus.BIKE_BOOKED },
        adData.pickupItem()?.bikeType ?: BikeType.keyless
    )
    // Coordinates are stored as strings. pick_up joins the bike latitude and longitude, for
    // example "12.9, 77.6". A null coordinate becomes the literal text null in that string.
    Dao.getInstance().insertBooking(Gson().toJson(BookingDetails().apply {
      booking_id = response.data.bookingid.toString()
      bike_model = adData.pickupItem()?.model
      number_plate = adData.pickupItem()?.licensePlate
      bike_latitude = adData.pickupItem()?.bikeLat?.toString()
      bike_longitude = adData.pickupItem()?.bikeLng?.toString()
      pick_up = "$bike_latitude, $bike_longitude"
      drop = viewModel.rideAddress
      dest_latitude = adData.place()?.latLng?.latitude?.toString()
      dest_longitude = adData.place()?.latLng?.longitude?.toString()
      accesscode = response.data.customer_access_code
    }))

    viewModel.commonRepo.bookingTimer()
    LocationStore.save(
        LatLng(
            response.data.start_point_lat,
            response.data.start_point_lng
        )
    )
    viewModel.commonRepo.bookingTimer().pickupTripValidTime = response.data.pickup_expire_time
    // Offset is the local clock minus the server timestamp. A local 1000500 against a server
    // 1000000 gives 500 ms.
    viewModel.commonRepo.bookingTimer()
        .serverDelayTime = System.currentTimeMillis() - response.data.current_server_time_stamp
    // Only carnot bikes get their own booked screen. Every other type, including a missing one,
    // uses SCREEN_BIKE_BOOKED.
    if (adData.pickupItem()?.bikeType == BikeType.carnot) {
      viewModel.commonRepo.screenState().update(ApiCallState.SCREEN_CARNOT_BOOKED)
    } else {
      viewModel.commonRepo.screenState().update(ApiCallState.SCREEN_BIKE_BOOKED)
    }
    viewModel.sendBookingConfirmedEvent(response)
  }
}
