/*
 * Checks the post-trip rating screen: it shows the ended trip, sends the rating to the test
 * backend and then closes the trip. setUp stores an end-trip record in Dao the way the trip-ended
 * push does, and the screen reads its bike, cost and rating attributes from it. After submit the
 * test checks the rating received by the backend, the HomeActivity started next, the record
 * removed from Dao, the saved booking id and TripManager's last action.
 */
package com.weldevel.app

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.activities.ReviewRating
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.trip.TripAction
import com.weldevel.app.trip.TripManager
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReviewRatingTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        // Set before the screen opens, so the rating goes to this backend.
        System.setProperty(ApiConfig.SETTING, backend.url)
        // The trip-ended push stores this record for the rating screen.
        Dao.getInstance().instertInToEndTrip("""{"name": "cust_end_trip", "params": {"booking_id": 77, "bike_model": "Scooter X",
            "trip_details": {"actual_trip_duration": "25 min"}, "trip_cost": [{"label": "Ride", "value": 80.0}, {"label": "Total", "value": 95.5}],
            "rating_attributes": {"like_dislike_defs": [{"id": 1, "name": "Brakes"}, {"id": 2, "name": "Comfort"}]}}}""")
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    @Test
    fun aRatingIsSentAndTheTripIsClosed() {
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        val screen = Robolectric.buildActivity(ReviewRating::class.java).setup().get()
        // The bike name comes from bike_model in the stored record.
        assertEquals("Scooter X", screen.findViewById<TextView>(R.id.bikeName).text)
        // The amount is the value of the "Total" entry, 95.5, not that of "Ride".
        assertEquals("Rs. 95.5", screen.findViewById<TextView>(R.id.amountTextView).text)

        screen.findViewById<RatingBar>(R.id.ratingBar2).rating = 4f
        // A rating of 4 switches the label to "Awesome !!".
        assertEquals("Awesome !!", screen.findViewById<TextView>(R.id.ratingtext).text)
        val attributes = screen.findViewById<RecyclerView>(R.id.listofRatings)
        attributes.measure(0, 0)
        // Gives the list a size so that its attribute rows exist as views.
        attributes.layout(0, 0, 1000, 1000)
        (attributes.getChildAt(0) as CheckBox).isChecked = true
        screen.findViewById<EditText>(R.id.comments).setText("Smooth ride")
        // Submitting sends the rating and finishes the screen only after the server has answered.
        screen.findViewById<Button>(R.id.submit).performClick()

        waitUntil { screen.isFinishing }
        // single fails unless exactly one rating reached the backend.
        val rating = backend.ratings.single()
        // The integer booking id 77 from the record is sent as the string "77".
        assertEquals("77", rating["bookingId"])
        assertEquals(4.0, rating["overall_rating"])
        assertEquals("Smooth ride", rating["comments"])
        // Only the checked first attribute, Brakes, is sent with the rating.
        assertEquals("Brakes", ((rating["ratings"] as List<*>).single() as Map<*, *>)["name"])
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("showPostEngagementScreen", false))
        // The end-trip record is removed once the rating is sent.
        assertNull(Dao.getInstance().readEndTrip())
        assertEquals("77", Prefs.getString("lastRatedBookingId", null))
        assertEquals(TripAction.API_RESULT_SUBMIT_FEEDBACK, TripManager.lastAction)
    }

    @Test
    fun withoutEndTripDataTheRatingIsStillSent() {
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
        // Removes the record that setUp stored, so the screen opens with no trip data.
        Dao.getInstance().deleteEndtrip()
        val screen = Robolectric.buildActivity(ReviewRating::class.java).setup().get()
        screen.findViewById<RatingBar>(R.id.ratingBar2).rating = 5f
        screen.findViewById<Button>(R.id.submit).performClick()
        waitUntil { screen.isFinishing }
        // The rating is still sent, with a null bookingId.
        assertNull(backend.ratings.single()["bookingId"])
    }
}
