/*
 * Shows the end-of-trip summary and collects a star rating, attribute ratings and a comment, then
 * submits them. onCreate reads the stored end-trip JSON from Dao and the booking from TripManager,
 * fills the summary views and wires the listeners. The rating bar sets ratingValue and an emoji
 * label, and addRatingAttribute appends entries to ratingAttrList. The submit button sends both
 * with the comment and the stored location. Whether the call succeeds, fails or throws, the stored
 * end-trip data is cleared and the booking is marked through markBookingRated, which moves
 * TripManager back to IDLE.
 */
package com.weldevel.app.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.adapters.AttributeAdapter
import com.weldevel.app.adapters.ChargerAdapter
import com.weldevel.app.controller.ApiController
import com.weldevel.app.controller.ApiService
import com.weldevel.app.extras.AppController
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.models.Dao
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.Endtripnotificaiotns
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.LikeDislikeDef
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.TripCost
import com.weldevel.app.models.Rating.RatingSubmit
import com.weldevel.app.trip.TripAction
import com.weldevel.app.trip.TripManager
import com.weldevel.app.trip.TripState
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class ReviewRating : AppCompatActivity() {

    private var ratingList: RecyclerView? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    @SuppressLint("ResourceType")
    private var expandArrow: ImageView? = null
    var travelCard: CardView? = null
    /**
     * Tracks whether travelCard is shown. onCreate sets it to true before wiring the arrow, so the
     * first tap hides the card.
     */
    var expanded: Boolean = false
    private var submit: Button? = null
    private var simpleRatingBar: RatingBar? = null
    @SuppressLint("ClickableViewAccessibility")
    var dialog: ProgressDialog? = null


    var emojiText: TextView? = null
    var emojis: ImageView? = null
    /**
     * Labels indexed 0 to 5 by the rating listener. Index 4 is used only for ratings above 3.5 and
     * up to 4.
     */
    val ratingText = arrayOf("Sad !!", "Poor !!", "Average !!", "Happy !!", "Awesome !!", "Superb !!")

    /**
     * Raw end-trip JSON from Dao. When it is null, notify stays null and the summary and attribute
     * grid are left unfilled.
     */
    private var ratingData: String? = null
    var notify: Endtripnotificaiotns? = null
    /**
     * Created empty in onCreate and filled only by addRatingAttribute. It is sent unchanged under
     * the "ratings" key and is never cleared or checked for duplicates.
     */
    var ratingAttrList: JsonArray? = null



    /**
     * Stays null until the rating bar reports a change, so tapping submit first sends a null
     * overall_rating.
     */
    var ratingValue: Float? = null

    // View cache
    private var viewCache: MutableMap<Int, View?>? = null



    private var pendingItems = ArrayList<String>()
    companion object {
        /**
         * Marks a booking as rated by saving in SharedPreferences and moves the trip back to idle.
         */
        @JvmStatic
        fun markBookingRated(bookingId: String?) {
            // An empty or null id also makes saveLastRatedBooking set forceHideRating. This
            // happens on the exception path of the submit response, which passes null.
            saveLastRatedBooking(bookingId)

            TripManager.updateState(
                TripState.IDLE,
                TripAction.API_RESULT_SUBMIT_FEEDBACK
            )
        }
        /**
         * Saves the booking ID in SharedPreferences to mark it as handled.
         */
        private fun saveLastRatedBooking(bookingId: String?) {
            Prefs.putString("lastRatedBookingId", bookingId)
            // TextUtils.isEmpty is true for both null and "", so either value raises the flag
            // after the id itself has been stored.
            if (TextUtils.isEmpty(bookingId)) {
                Prefs.putBoolean("forceHideRating", true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.review_and_rating)



        ratingAttrList = JsonArray()

        val dao = Dao.getInstance()

        ratingData = dao.readEndTrip()

        // May be null. Every later use goes through ?., so the screen still builds without booking
        // details.
        val bookDetails = TripManager.getBookingDetails()

        // Trip end analytics
        try {
            // Any exception while building or sending the analytics event is swallowed, so
            // tracking cannot stop screen setup.
            bookDetails?.let {
                val properties = hashMapOf<String, Any?>(
                    "Booking Id" to it.booking_id,
                    "Actual Amount" to it.approx_charges,
                    "Actual Time" to it.approx_time,
                    "Actual distance" to it.distance,
                    "Bike Lat" to it.bike_latitude,
                    "Bike Lon" to it.bike_longitude,
                    "Bike Id" to Prefs.getString("BIKE_ID", ""),
                    "Bike License" to it.number_plate
                )
                AppController.getAnalyticsHelper().track("Trip A2B End", properties)
            }
        } catch (e: Exception) {
            // Analytics failures are ignored
        }


        bookDetails?.let {
            findViewById<TextView>(R.id.pickup_location)?.text = it.pick_up
            findViewById<TextView>(R.id.drop_location)?.text = it.drop
        }

        val gson = Gson()

        if (ratingData != null) {
            // The notify!! reads below assume the JSON holds params, tripDetails and tripCost. If
            // any is missing, onCreate throws.
            notify = gson.fromJson<Endtripnotificaiotns>(ratingData, Endtripnotificaiotns::class.java)

            findViewById<TextView>(R.id.bikeName)?.text = notify?.params?.bikeModel

            findViewById<TextView>(R.id.actualtripduration)?.text =
                notify!!.params.tripDetails.actualTripDuration

            // Amount of the last trip cost entry
            val rideAmount = if (notify!!.params.tripCost.size > 0) {
                notify!!.params.tripCost[notify!!.params.tripCost.size - 1].value.toDouble().toString()
            } else {
                "0"
            }

            findViewById<TextView>(R.id.amountTextView)?.text =
                getResources().getString(R.string.Rs) + " " + rideAmount


            // The notification carries a relative image path, which is appended to the API base
            // URL.
            val fullBikeImageUrl = ApiController.baseUrl() + notify!!.params.bikeImgaeUrl

            // The image is cached on disk and resized to 500x500. The bike placeholder shows until
            // it loads or if loading fails.
            Glide.with(this)
                .load(fullBikeImageUrl)
                .apply(
                    RequestOptions().placeholder(R.drawable.metro_bike)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .dontAnimate()
                        .override(500, 500)
                )
                .into(findViewById<ImageView>(R.id.bikeImage)!!)


            findViewById<RecyclerView>(R.id.chargerRecyclerView)?.setLayoutManager(LinearLayoutManager(this))
            // Lists every tripCost entry. The cast relies on Gson having built the list as an
            // ArrayList.
            findViewById<RecyclerView>(R.id.chargerRecyclerView)?.adapter =
                ChargerAdapter(this, notify!!.params.tripCost as ArrayList<TripCost>)

        }

        // These unchecked casts throw if the layout lacks a view or it has a different type.
        ratingList = findViewById<View>(R.id.listofRatings) as RecyclerView
        expandArrow = findViewById<View>(R.id.arrow) as ImageView
        travelCard = findViewById<View>(R.id.travel_details) as CardView
        submit = findViewById<View>(R.id.submit) as Button
        simpleRatingBar = findViewById<View>(R.id.ratingBar2) as RatingBar
        emojiText = findViewById<View>(R.id.ratingtext) as TextView

        emojis = findViewById<View>(R.id.emojis) as ImageView



        findViewById<ImageButton>(R.id.backButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })


        // Builds the rating body from the current screen state. Nothing is checked first, so the
        // booking id and rating may be null and the comment may be empty.
        submit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // send rating data to api

                val jsonRatingParams: MutableMap<String, Any?> = HashMap()
                // Null when no end-trip data was read in onCreate.
                jsonRatingParams["bookingId"] = notify?.params?.bookingId?.toString()
                jsonRatingParams["overall_rating"] = ratingValue
                jsonRatingParams["comments"] = findViewById<EditText>(R.id.comments)?.text.toString()
                jsonRatingParams["ratings"] = ratingAttrList

                // Used only for the console print below.
                var parameter = "parameter" + ratingAttrList

                System.out.println("" + parameter)

                val ratingLocationNew = HashMap<String, String>()
                // Fixed fallback coordinates are used when no location has been saved in Prefs.
                val latitudeVal = Prefs.getString(ApiController.latitudeKey(), "12.95396")
                ratingLocationNew["lat"] = latitudeVal

                val longitudeVal = Prefs.getString(ApiController.longitudeKey(), "77.4908531")
                ratingLocationNew["lon"] = longitudeVal

                // Stays up until a callback dismisses it.
                dialog = ProgressDialog.show(this@ReviewRating, "", "please wait")
                // Empty when no permanent token has been saved.
                val permanentToken = Prefs.getString("PERMANT_TOKEN", "")

                val apiService = ApiService.create()
                val ratingService = apiService.ratingSubmit(ApiController.appToken(), permanentToken, ratingLocationNew, jsonRatingParams)
                System.out.println("Rating request" + ratingService.request())
                Log.d("TAG", ratingService.request().toString())

                // Retrofit runs the call asynchronously and delivers these callbacks on the main
                // thread, so they can touch views and start activities.
                ratingService.enqueue(object : Callback<RatingSubmit> {
                    // Retrofit calls onResponse for any HTTP status, and the body is never read.
                    // An error status therefore follows the same thank-you path as a success.
                    override fun onResponse(call: Call<RatingSubmit>, response: Response<RatingSubmit>) {
                        try {
                            dialog?.dismiss()

                            val gson = Gson()

                            val propertiesUser = HashMap<String, Any?>()
                            propertiesUser.put("Avg Trip Rating", ratingValue.toString())
                            AppController.getAnalyticsHelper().setUserAttributes(propertiesUser)

                            val properties = hashMapOf<String, Any?>(
                                "Booking Id" to notify?.params?.bookingId.toString(),
                                "Rating" to ratingValue.toString(),
                                "Attributes" to ratingAttrList.toString(),
                                "Comment" to findViewById<EditText>(R.id.comments)?.text.toString(),
                                "Bike License" to bookDetails?.number_plate.toString()
                            )

                            AppController.getAnalyticsHelper().track("Trip A2B Rating", properties)
                            AppController.getEventHelper().track("A2B_trip_feedback_submitted", properties)

                            // The cleanup order is: stored trip and booking, the two timers, the
                            // rated-booking marker and trip state, and then the jump home.
                            Dao.getInstance().deleteEndtrip()
                            Dao.getInstance().deleteBooking()

                            Prefs.putLong("ellapsetime", 0L)
                            Prefs.putLong("timewhenstoped", 0L)

                            val bookingId = notify?.params?.bookingId?.toString()
                            markBookingRated(bookingId)

                            Toast.makeText(this@ReviewRating, "Thank you for rating", Toast.LENGTH_LONG).show()
                            val homeIntent = Intent(this@ReviewRating, HomeActivity::class.java)
                            homeIntent.putExtra("showPostEngagementScreen", true)
                            startActivity(homeIntent)
                            // Finishes this activity and the ones below it in the task, so Back
                            // cannot return to the rating screen.
                            finishAffinity()
                        } catch (e: Exception) {
                            // If any step above throws, only the end-trip record is deleted.
                            // Marking with null sets forceHideRating, and the user stays on this
                            // screen with no message.
                            dialog?.dismiss()
                            Dao.getInstance().deleteEndtrip()
                            markBookingRated(null)
                            System.out.println("" + "printracktrace" + e)
                            e.printStackTrace()
                        }
                    }

                    // On a network failure the booking is still marked rated and its data cleared,
                    // so the rating is not retried. Only timewhenstoped is reset, not ellapsetime,
                    // and the screen stays open without a message.
                    override fun onFailure(call: Call<RatingSubmit>, t: Throwable) {
                        dialog?.dismiss()
                        val bookingId = notify?.params?.bookingId?.toString()
                        markBookingRated(bookingId)
                        Dao.getInstance().deleteEndtrip()
                        Dao.getInstance().deleteBooking()
                        Prefs.putLong("timewhenstoped", 0L)
                    }
                })
            }

        })


        simpleRatingBar?.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, b: Boolean) {
                // The face row is hidden until the first rating change makes it visible.
                findViewById<LinearLayout>(R.id.ratingsFace)?.setVisibility(View.VISIBLE)
                // Half-star steps map to six labels: up to 0.5 is Sad; 1 and 1.5 are Poor; 2 and
                // 2.5 are Average; 3 and 3.5 are Happy; 4 is Awesome; 4.5 and 5 are Superb. A
                // value above 5 matches no branch and leaves ratingValue unchanged.
                if (rating <= 0.5) {
                    emojiText?.setText(ratingText[0])
                    emojis?.setImageResource(R.drawable.emojisad)
                    ratingValue = rating
                } else if (rating <= 1) {
                    emojiText?.setText(ratingText[1])
                    emojis?.setImageResource(R.drawable.emojipoor)
                    ratingValue = rating
                } else if (rating <= 1.5) {
                    emojiText?.setText(ratingText[1])
                    emojis?.setImageResource(R.drawable.emojipoor)
                    ratingValue = rating
                } else if (rating <= 2) {
                    emojiText?.setText(ratingText[2])
                    emojis?.setImageResource(R.drawable.emojiaverage)
                    ratingValue = rating
                } else if (rating <= 2.5) {
                    emojiText?.setText(ratingText[2])
                    emojis?.setImageResource(R.drawable.emojiaverage)
                    ratingValue = rating
                } else if (rating <= 3) {
                    emojiText?.setText(ratingText[3])
                    emojis?.setImageResource(R.drawable.emojihappy)
                    ratingValue = rating
                } else if (rating <= 3.5) {
                    emojiText?.setText(ratingText[3])
                    emojis?.setImageResource(R.drawable.emojihappy)
                    ratingValue = rating
                } else if (rating <= 4) {
                    emojiText?.setText(ratingText[4])
                    emojis?.setImageResource(R.drawable.emojiawesome)
                    ratingValue = rating
                } else if (rating <= 4.5) {
                    emojiText?.setText(ratingText[5])
                    emojis?.setImageResource(R.drawable.emojisuperb)
                    ratingValue = rating
                } else if (rating <= 5) {
                    emojiText?.setText(ratingText[5])
                    emojis?.setImageResource(R.drawable.emojisuperb)
                    ratingValue = rating
                }
            }
        })






        expanded = true
        // Each tap flips travelCard between GONE and VISIBLE and keeps expanded in step.
        expandArrow?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (expanded) {
                    travelCard?.setVisibility(View.GONE)
                    expanded = false
                } else {
                    travelCard?.setVisibility(View.VISIBLE)
                    expanded = true
                }
            }

        })

        // Four spans, laid out vertically.
        layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)

        ratingList?.setLayoutManager(layoutManager)






        if (notify != null) {
            // The attribute grid is filled only when end-trip data was parsed and it has at least
            // one definition. The !! throws if ratingAttributes or its definition list is null.
            if (notify?.params?.ratingAttributes?.likeDislikeDefs!!.size > 0) {
                val atributeAdapter = AttributeAdapter(
                    this,
                    notify?.params?.ratingAttributes?.likeDislikeDefs as ArrayList<LikeDislikeDef>
                )
                ratingList!!.setAdapter(atributeAdapter)
            }
        }

    }


    /**
     * Appends the entry as given, with no check for an existing entry for the same attribute. It
     * does nothing if called before onCreate has created the list.
     */
    fun addRatingAttribute(jsonObject: JsonObject) {
        ratingAttrList?.add(jsonObject)
    }

    /**
     * Looks each id up once and reuses the result. A null result is stored too, but since the
     * check is view == null, such ids are looked up again on every call.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            viewCache!![viewId] = view // cache for future
        }
        return view
    }

}
