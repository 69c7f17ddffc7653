/*
 * Handles the booking API response. A non-200 status sends the screen back to the estimate state,
 * flags a booking error and stops. Otherwise it schedules BookingConfirmRunnable on a Handler and
 * stores a ConfirmationInfo snapshot as JSON in preferences. It then notifies the view model at
 * once, so sendBookingConfirmed runs before the delayed runnable does. The runnable reads the view
 * model back through this consumer's public viewModel field.
 */
package com.weldevel.app.rideBooker

import android.os.Handler
import com.google.gson.Gson
import com.weldevel.app.api.model.BookBikeResponse
import com.weldevel.app.bounceMap.ApiCallState
import com.weldevel.app.model.ConfirmationInfo
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.functions.Consumer

class BookBikeConsumer(
    val viewModel: RideBookerViewModel,
    private val bookerWaitTime: Long,
    private val startTime: Long,
    private val walkTime: Int?,
    private val walkDistance: Int?
) : Consumer<BookBikeResponse> {
    override fun accept(response: BookBikeResponse) {
        if (response.status != 200) {
            viewModel.commonRepo.screenState().update(ApiCallState.SCREEN_BIKE_ESTIMATED)
            viewModel.onErrorInBookingBike.update(true)
            return
        }
        if (response != null) {
            // Remaining wait is bookerWaitTime minus the time elapsed since startTime. With a wait
            // of 3000 and 1200 elapsed, the delay is 1800 ms. With 4000 elapsed it is -1000, which
            // is clamped to 0 so the runnable posts immediately.
            val difference = bookerWaitTime - (System.currentTimeMillis() - startTime)
            Handler().postDelayed(
                BookingConfirmRunnable(
                    response,
                    this
                ), if (difference < 0) 0 else difference
            )

            val pickupLatLng = viewModel.commonRepo.adState().pickupItem()?.latLng
            val info = ConfirmationInfo(
                viewModel.commonRepo.lastLocation().latitude,
                viewModel.commonRepo.lastLocation().longitude,
                pickupLatLng?.latitude,
                pickupLatLng?.longitude,
                System.currentTimeMillis(),
                response.data?.bookingid,
                walkTime,
                walkDistance
            )
            // A single fixed key is used, so each booking overwrites the previous snapshot.
            Prefs.putString("lastConfirmationInfoExtra1", Gson().toJson(info, ConfirmationInfo::class.java))
            viewModel.sendBookingConfirmed()
        }
    }
}
