package com.weldevel.app

import com.weldevel.app.extras.AppController
import com.weldevel.app.root.TripRepo
import org.robolectric.shadows.ShadowLooper

/** Forgets the repos an earlier test made: each test's app starts as after a fresh process start. */
fun resetRepos() {
    listOf("tripRepo", "commonRepo").forEach {
        AppController::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    TripRepo::class.java.getDeclaredField("currentTrip").apply { isAccessible = true }.set(null, null)
}

/** A booked trip with just its booking id, as stored trips are read back. */
fun trip(bookingId: Int): com.weldevel.app.api.model.TripData =
    com.google.gson.Gson().fromJson("""{"booking_id": $bookingId}""", com.weldevel.app.api.model.TripData::class.java)

/** Runs the main looper until [check] holds (the server answers on its own thread), for up to 5 s. */
fun waitUntil(check: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!check() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
    ShadowLooper.idleMainLooper()
}
