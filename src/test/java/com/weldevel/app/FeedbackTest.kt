/*
 * Opens the post-trip feedback screen with trip data in a bundle. It checks what the screen shows,
 * when its submit button turns active, and what reaches the local Backend. setUp points the API
 * setting at that backend and stores a signed-in token under "PERMANT_TOKEN". tearDown undoes this
 * and clears remote config overrides so values don't leak between tests. A successful submit
 * finishes the screen with the rating as its result, while a failed one leaves it open with a
 * toast.
 */
package com.weldevel.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.root.TripRepo
import com.weldevel.backend.Backend
import com.weldevel.feedback_new.FeedbackScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        Prefs.putString("PERMANT_TOKEN", backend.signIn("9876543210"))
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        FirebaseRemoteConfig.getInstance().values.clear()
        backend.close()
    }

    private fun open(fare: String) = Robolectric.buildActivity(FeedbackScreen::class.java,
        Intent(app, FeedbackScreen::class.java).putExtra(FeedbackScreen.BASE_URL, "https://api.rides.example")
            .putExtra("bundle", Bundle().apply {
                // TripData carries the duration, distance and fare the screen shows, plus the
                // booking id 77 that the submitted rating must carry.
                putParcelable(FeedbackScreen.FEEDBACK_DETAILS, TripRepo.TripData("12 min", "3.4 km", fare, null, null, null, "77", BikeType.keyless))
            })).setup().get()

    private fun FeedbackScreen.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun aRatingWithTwoTagsIsSentAndReturned() {
        val screen = open("45.0")
        // The fare string 45.0 is shown with two decimals after the currency prefix.
        assertEquals("Rs. 45.00", screen.findViewById<TextView>(R.id.fare).text)
        assertEquals("3.4 km", screen.findViewById<TextView>(R.id.distance).text)
        screen.tap(R.id.helmet_yes)
        // One answer is not enough: the button turns active only once both the helmet and the fuel
        // questions are answered.
        assertFalse(screen.findViewById<View>(R.id.submit_cta).isActivated)
        screen.tap(R.id.fuel_no)
        assertTrue(screen.findViewById<View>(R.id.submit_cta).isActivated)
        val tags = screen.findViewById<RecyclerView>(R.id.rating_tags_list)
        // RecyclerView creates its rows only in a layout pass, which Robolectric does not run on
        // its own. The list is therefore measured and laid out before children 0 and 2 are read.
        tags.measure(0, 0)
        tags.layout(0, 0, 1000, 1000)
        (tags.getChildAt(0) as CheckBox).isChecked = true
        (tags.getChildAt(2) as CheckBox).isChecked = true
        screen.tap(R.id.submit_cta)

        waitUntil { screen.isFinishing }
        val rating = backend.ratings.single()
        assertEquals("77", rating["bookingId"])
        assertEquals(10.0, rating["overall_rating"])
        // The tags hold the two ticked list entries plus the ones that come from the helmet and
        // fuel answers.
        assertEquals(listOf("Bike condition", "Fare", "Helmet given", "Low fuel"), rating["tags"])
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(10f, shadowOf(screen).resultIntent.getFloatExtra(FeedbackScreen.FEEDBACK_RATING, 0f))
    }

    @Test
    fun aShortTripAlsoAsksAboutTheBikeAndAFailedSubmitKeepsTheScreen() {
        // The fare of 15.0 passed below is under this limit of 20. That makes the screen add the
        // bike question and require an answer to it before submit turns active.
        FirebaseRemoteConfig.getInstance().values["feedback_less_distance_max_fare"] = "20"
        // Every submit gets a 500 reply, so the screen must stay open and hide its progress view
        // again.
        backend.route("POST /api/rating_submit") { backend.error("Try later", 500) }
        val screen = open("15.0")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.bike_question).visibility)
        screen.tap(R.id.helmet_yes)
        screen.tap(R.id.fuel_yes)
        assertFalse(screen.findViewById<View>(R.id.submit_cta).isActivated)
        screen.tap(R.id.bike_issue)
        screen.tap(R.id.submit_cta)

        waitUntil { ShadowToast.getTextOfLatestToast() == "There was an error in submitting your feedback" }
        assertEquals("There was an error in submitting your feedback", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progress).visibility)
    }
}
