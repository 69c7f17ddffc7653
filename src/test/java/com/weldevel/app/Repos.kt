/*
 * Helpers the Robolectric tests share: they reset static repo caches between tests, build sample
 * trips, trip-detail intents and pictures, and run the main looper until an asynchronous answer
 * arrives. waitUntil is the common wait; loadedPictureSize builds on it to wait for an image
 * view's bitmap.
 */
package com.weldevel.app

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.weldevel.app.bookingHistory.history.data.TripDetails
import com.weldevel.app.bookingHistory.tripDetails.TripDetailsScreen
import com.weldevel.app.extras.AppController
import com.weldevel.app.models.MyTrip_ApproCharges
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import com.weldevel.app.root.TripRepo
import org.robolectric.shadows.ShadowLooper

/** Forgets the repos an earlier test made: each test's app starts as after a fresh process start. */
fun resetRepos() {
    listOf("tripRepo", "commonRepo").forEach {
        // Reflection nulls the static fields of these names; getDeclaredField throws if a field is
        // renamed.
        AppController::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }
    // TripRepo keeps the current trip in its own static field, so it is cleared as well.
    TripRepo::class.java.getDeclaredField("currentTrip").apply { isAccessible = true }.set(null, null)
}

/** A booked trip with just its booking id, as stored trips are read back. */
fun trip(bookingId: Int): com.weldevel.app.api.model.TripData =
    com.google.gson.Gson().fromJson("""{"booking_id": $bookingId}""", com.weldevel.app.api.model.TripData::class.java)

/** Runs the main looper until [check] holds (the server answers on its own thread), for up to 5 s. */
fun waitUntil(check: () -> Boolean) {
    // Five seconds from now; check is evaluated first, so when it already holds the loop never
    // runs.
    val deadline = System.currentTimeMillis() + 5000
    while (!check() && System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper()
        // The pause lets the server thread answer between passes.
        Thread.sleep(20)
    }
    // One more idle runs what the last answer posted; a timeout is not an error here, the caller's
    // assertions report it.
    ShadowLooper.idleMainLooper()
}

/** Opens trip 77 in the trip details screen, as the trip history does, in the given state. */
fun tripDetails(status: String): Intent = Intent(RuntimeEnvironment.getApplication(), TripDetailsScreen::class.java)
    .putExtra(TripDetailsScreen.TRIP_DETAILS, TripDetails("77", status, "Rs. 120", "Activa", "scooter",
        "12 Dec-10:00", "12 Dec-11:00", 12.97, 77.59, 12.93, 77.62, "https://invoices.example/77.pdf",
        listOf(com.google.gson.Gson().fromJson("""{"label": "Per km", "value": "Rs. 4"}""", MyTrip_ApproCharges::class.java))))

/** A picture of the given size, as a camera or the gallery hands one over. */
fun picture(width: Int, height: Int): ByteArray =
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

/** The size of the picture an image view shows, waiting for it to load (the loader hands pictures over in timed batches). */
fun ImageView.loadedPictureSize(): Pair<Int, Int>? {
    // Null until the view shows a BitmapDrawable with a bitmap.
    val size = { (drawable as? BitmapDrawable)?.bitmap?.let { it.width to it.height } }
    waitUntil {
        // Moves the looper clock on by 200 ms on each pass, so timed batches are released.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        size() != null
    }
    // Null when no bitmap appeared within waitUntil's five seconds.
    return size()
}
