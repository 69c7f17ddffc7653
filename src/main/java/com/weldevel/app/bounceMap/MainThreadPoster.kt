/*
 * Error handler for zone fetches that ignores the throwable itself. It posts a
 * MoveToBoundsRunnable so the map still draws its points and is marked drawn.
 */
package com.weldevel.app.bounceMap

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.bounceMap.BounceMapViewModel.MapDrawState
import io.reactivex.functions.Consumer

class MainThreadPoster(
    val observer: DrawStateObserver,
    private val list: ArrayList<LatLng>,
    val mapDrawState: MapDrawState
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        postToMainThread()
    }

    private fun postToMainThread() {
        // A Handler on the main looper runs the runnable on the UI thread, whatever thread
        // delivered the error.
        Handler(Looper.getMainLooper()).post(
            MoveToBoundsRunnable(
                this
            )
        )
    }
}
