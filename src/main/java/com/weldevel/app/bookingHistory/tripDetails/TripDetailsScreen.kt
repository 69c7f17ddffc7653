/*
 * Shows the details of one booking. The booking comes from the saved state or the launching intent
 * and is bound into the layout. On top of it the screen draws the trip's start and end points on a
 * map, lists the booking's fuel receipts and runs live timers for trips that are reserved or in
 * progress. onCreate wires the views and observers, starts the receipt fetch and binds the
 * details, while map drawing waits until onMapReady is called. The fuel receipt loop runs as an
 * adapter event, then the upload screen, then result code 2001, then a fresh fetch, and the
 * observer then rebuilds the adapter.
 */
package com.weldevel.app.bookingHistory.tripDetails

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.TimeFormatter
import com.weldevel.app.bookingHistory.InvoiceScreen
import com.weldevel.app.bookingHistory.history.data.TripDetails
import com.weldevel.app.bookingHistory.history.data.TripStatus
import com.weldevel.app.bookingHistory.utils.OnMapAndViewReadyListener
import com.weldevel.app.bookingHistory.utils.OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener
import com.weldevel.app.databinding.ActivityTripDetailsBinding
import com.weldevel.app.extras.AppController
import com.weldevel.app.fuel_upload.UploadFuelReceiptScreen
import com.weldevel.app.fuel_upload.UploadFuelViewModel
import com.weldevel.app.fuel_upload.model.FuelReceipt
import com.weldevel.app.tariff.TariffViewBuilder
import com.weldevel.app.extensions.ViewUtils
import com.weldevel.app.utils.ContactUsHelper
import com.weldevel.app.utils.SingleLiveEvent
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.viewModel.ErrorViewModel
import org.json.JSONObject

class TripDetailsScreen: AppCompatActivity(), ErrorHandler, OnGlobalLayoutAndMapReadyListener{

    /**
     * Stays null until onMapReady runs, which is why every map call below uses a safe call.
     */
    private var googleMap: GoogleMap?= null
    /**
     * The single source for everything shown. It is read from the intent or restored bundle in
     * onCreate and written back in onSaveInstanceState.
     */
    private var tripDetails: TripDetails? = null
    /**
     * Filled only in addMarkersAndPolyline, from the string coordinates of tripDetails.
     */
    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null

    private lateinit var binding: ActivityTripDetailsBinding
    private lateinit var uploadFuelViewModel: UploadFuelViewModel
    private var fuelUploadAdapter: FuelUploadAdapter? = null
    /**
     * Held so onDestroy can cancel it. It stays null unless startExpiryCountdown found both values
     * it needs.
     */
    private var expiryCountdown: CountDownTimer? = null
    lateinit var errorViewModel : ErrorViewModel

    /**
     * Passed into each FuelUploadAdapter so the adapter can ask this activity to open the upload
     * screen without holding a launch path of its own.
     */
    private val uploadFuelReceiptObservable = SingleLiveEvent<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_trip_details)

        TripDetailsScreenSetup.setUp(this)

        Log.d("TripDetails", "On create: savedInstanceState: $savedInstanceState")
        Log.d("TripDetails", "On create: intent: ${intent.getParcelableExtra<Parcelable>(TRIP_DETAILS) as? TripDetails}")

        // The saved bundle wins over the intent, so a recreated activity shows the same parcelled
        // booking it had before recreation.
        tripDetails = if (savedInstanceState != null)
            savedInstanceState.getParcelable<Parcelable>(TRIP_DETAILS) as? TripDetails
        else
            intent.getParcelableExtra<Parcelable>(TRIP_DETAILS) as? TripDetails

        uploadFuelViewModel = ViewModelProviders.of(this).get(UploadFuelViewModel::class.java)
        errorViewModel = ViewModelProviders.of(this).get(ErrorViewModel::class.java)

        binding.tripDetails = tripDetails

        val mapFragment = (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)

        // Registers this activity as the callback target, so the map drawing starts in onMapReady
        // rather than here.
        OnMapAndViewReadyListener (mapFragment, this@TripDetailsScreen)

        findViewById<FrameLayout>(R.id.back_button).setOnClickListener{
            finish()
        }

        findViewById<TextView>(R.id.contact_cta).setOnClickListener{
            // The non-null assertion throws if the booking has no bookingId when the contact
            // button is tapped.
            ContactUsHelper.openContactUs(this, "", tripDetails?.bookingId!!)
        }

        // Fired by the adapter. Request code 2001 is the same value onActivityResult matches to
        // refetch receipts after a successful upload.
        uploadFuelReceiptObservable.observe(this, Observer {
            startActivityForResult(UploadFuelReceiptScreen.getUploadFuelReceiptScreenIntent(this, tripDetails?.bookingId), 2001)
        })

        // The pair carries the fetch state first and the receipt payload second. Only the success
        // state reads the payload.
        uploadFuelViewModel.fuelReceiptsLiveData.observe(this, Observer{
            pair ->
            when {
                // A success with a null payload changes nothing on screen.
                pair.first == UploadFuelViewModel.UploadFuelState.STATE_SUCCESS -> {
                    pair.second?.let {
                        refreshFuelAdapter(it.fuelReceiptsList, it.canReUpload)
                        ViewUtils.setShown(findViewById<ConstraintLayout>(R.id.refuel_container), true)
                        ViewUtils.setShown(findViewById<LinearLayout>(R.id.ll_fuel_upload_history_warning_container), false)
                    }
                }
                pair.first == UploadFuelViewModel.UploadFuelState.STATE_EMPTY -> {
                    // With no receipts, the reupload flag comes from remote config instead of the
                    // server payload. The container is still hidden.
                    refreshFuelAdapter(emptyList(), FirebaseRemoteConfig.getInstance().getBoolean("fuel_upload_can_reupload_from_trip_history"))
                    ViewUtils.setShown(findViewById<ConstraintLayout>(R.id.refuel_container), false)
                }
                else -> {
                    ViewUtils.setShown(findViewById<ConstraintLayout>(R.id.refuel_container), false)
                    ToastHelper.makeText(this, "There was an error in fetching your fuel receipts!").show()
                }
            }
        })

        // The fetch is skipped entirely when there is no bookingId, so the receipt observer never
        // fires.
        tripDetails?.bookingId?.let { uploadFuelViewModel.fetchFuelReceipts(it) }

        bindTripDetails()
    }

    override fun onDestroy() {
        // Stops further onTick calls from writing to views after the activity is gone.
        expiryCountdown?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            2001 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    tripDetails?.bookingId?.let { uploadFuelViewModel.fetchFuelReceipts(it) }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("TripDetails", "INside onsavedInstanceState")
        // Nothing is stored when tripDetails is null, so a recreation then falls back to the
        // intent extra.
        tripDetails?.let {
            Log.d("TripDetails", "onsavedInstanceState: $it")
            outState.putParcelable(TRIP_DETAILS, it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap

        addMarkersAndPolyline()
    }

    private fun addMarkersAndPolyline(){

        ViewUtils.ifBothNotNull(tripDetails?.startLat, tripDetails?.startLon){
            lat, lng ->
            startLatLng = LatLng(lat.toDouble(), lng.toDouble())
        }
        ViewUtils.ifBothNotNull(tripDetails?.endLat, tripDetails?.endLon){
            lat, lng ->
            endLatLng = LatLng(lat.toDouble(), lng.toDouble())
        }

        ViewUtils.ifBothNotNull(startLatLng, endLatLng){
            start, end ->
            val startMarkerOptions = MarkerOptions()
                    .position(start)
                    .icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(this, R.drawable.trip_history_detail_start_marker)!!))

            val endMarkerOptions = MarkerOptions()
                    .position(end)
                    .icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(this, R.drawable.trip_history_detail_end_marker)!!))

            googleMap?.addMarker(startMarkerOptions)
            googleMap?.addMarker(endMarkerOptions)

            //The polyline to be drawn between the two LatLngs
            val polylineOptions = PolylineOptions()
                    .add(start)
                    .add(end)
                    .color(resources.getColor(R.color.feedback_submit_btn_color))
                    .width(5f)
                    .geodesic(false)

            googleMap?.addPolyline(polylineOptions)

            // The bounds cover exactly the two marker positions. The 150 px padding keeps the
            // markers off the map edges. For example, a start at 12.90,77.50 and an end at
            // 12.98,77.60 frame that box plus the padding.
            val builder = LatLngBounds.Builder()
            builder.include(startMarkerOptions.position)
            builder.include(endMarkerOptions.position)
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150)
            // An immediate move is followed by an animation to the same bounds, so the camera ends
            // framing both points either way.
            googleMap?.moveCamera(cameraUpdate)
            googleMap?.animateCamera(cameraUpdate)

            // Gestures are turned off after framing, so the user cannot pan away from the route.
            googleMap?.uiSettings?.setAllGesturesEnabled(false)

        }
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB bitmap for use as a marker icon.
     * A drawable with no intrinsic size (width or height -1) makes createBitmap throw.
     */
    private fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
        val canvas =  Canvas();
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private fun bindTripDetails(){

        tripDetails?.let {

            // Every visibility decision below keys off this parsed status rather than the raw
            // string.
            val tripStatus = TripStatus.fromString(it.status)

            findViewById<TextView>(R.id.payment_method).apply {
                text = if (tripStatus == TripStatus.COMPLETED) "Net Amount" else "Estimate"
            }

            findViewById<TextView>(R.id.status_text).apply {
                ViewUtils.setVisible(this, tripStatus == TripStatus.UPCOMING || tripStatus == TripStatus.IN_TRIP)
            }
            findViewById<ConstraintLayout>(R.id.incomplete_trip_container).apply {
                ViewUtils.setVisible(this, tripStatus  == TripStatus.UPCOMING || tripStatus  == TripStatus.IN_TRIP)
            }
            findViewById<View>(R.id.to_from_top_divider).apply {
                ViewUtils.toggleVisible(this, tripStatus  == TripStatus.UPCOMING || tripStatus  == TripStatus.IN_TRIP)
            }

            findViewById<View>(R.id.to_from_bottom_divider).apply {
                ViewUtils.toggleVisible(this, tripStatus  == TripStatus.UPCOMING || tripStatus  == TripStatus.IN_TRIP)
            }
            findViewById<ConstraintLayout>(R.id.tariff_container).apply {
                ViewUtils.toggleVisible(this, tripStatus  == TripStatus.UPCOMING || tripStatus  == TripStatus.IN_TRIP)
            }
            findViewById<ConstraintLayout>(R.id.bike_time_container).apply {
                ViewUtils.setVisible(this, tripStatus == TripStatus.IN_TRIP)

            }
            // The OTP container appears only for an upcoming trip whose vehicleName matches that
            // one name, compared without case. For the same vehicle while in trip, the incomplete
            // trip container is forced visible instead.
            if(tripStatus == TripStatus.UPCOMING && "Ampere Zeal".equals(tripDetails?.vehicleName, ignoreCase = true)) {
                findViewById<ConstraintLayout>(R.id.otp_container)?.apply {
                    ViewUtils.forceVisible(this, true)
                }
            }
            else if(tripStatus == TripStatus.IN_TRIP && "Ampere Zeal".equals(tripDetails?.vehicleName, ignoreCase = true)) {
                findViewById<ConstraintLayout>(R.id.incomplete_trip_container).apply {
                    ViewUtils.forceVisible(this, true)
                }
            }
            findViewById<TextView>(R.id.cancellation_charges_text).apply {
                ViewUtils.setVisible(this, tripStatus  == TripStatus.UPCOMING)
            }

            // A non-empty remote config text replaces the cancellation message. Otherwise the text
            // view is forced visible only for upcoming trips.
            if(FirebaseRemoteConfig.getInstance().getString("booking_history_upcoming_trip_cancel_text") != null
                    && !"".equals(FirebaseRemoteConfig.getInstance().getString("booking_history_upcoming_trip_cancel_text"))){
                findViewById<TextView>(R.id.cancellation_charges_text).text = FirebaseRemoteConfig.getInstance().getString("booking_history_upcoming_trip_cancel_text")
            }
            else{
                findViewById<TextView>(R.id.cancellation_charges_text).apply {
                    ViewUtils.forceVisible(this, tripStatus == TripStatus.UPCOMING)
                }
            }

            // Each branch sets the badge and picks one timer. Upcoming trips count down to expiry,
            // and in-trip bookings count up from the trip start. Other statuses start no timer.
            when(tripStatus){
                TripStatus.UPCOMING -> {
                    findViewById<TextView>(R.id.status_text).background = ContextCompat.getDrawable(this, R.drawable.trip_details_upcoming_trip_bg)
                    findViewById<TextView>(R.id.status_text).text = "RESERVED"
                    findViewById<Chronometer>(R.id.chronometer).apply {
                        setTextColor(ContextCompat.getColor(this@TripDetailsScreen, R.color.feedback_submit_btn_color))
                    }
                    findViewById<TextView>(R.id.enter_otp_text).text = resources.getString(R.string.booking_expires_text)

                    startExpiryCountdown()
                }
                TripStatus.IN_TRIP -> {
                    findViewById<TextView>(R.id.status_text).background = ContextCompat.getDrawable(this, R.drawable.trip_details_in_trip_bg)
                    findViewById<TextView>(R.id.status_text).text = "IN PROGRESS"
                    findViewById<TextView>(R.id.enter_otp_text).text = resources.getString(R.string.booking_in_trip_text)
                    findViewById<Chronometer>(R.id.chronometer).apply {
                        setTextColor(ContextCompat.getColor(this@TripDetailsScreen, R.color.feedback_rating_subtext_color))
                        text=resources.getString(R.string.booking_in_trip_sub_text)
                    }

                    startForwardChrono()
                }
                else -> { }
            }

            Log.d("TripDetails", "StartTime: ${it.startTime}")
            Log.d("TripDetails", "StartTime: ${it.endTime}")

            (it.startTime)?.let{if(!TextUtils.isEmpty(it) && !it.equals("null", true)) findViewById<TextView>(R.id.start_time).text = it.split("-").get(1) }
            (it.endTime)?.let{if(!TextUtils.isEmpty(it) && !it.equals("null", true)) findViewById<TextView>(R.id.end_time).text = it.split("-").get(1) }

            Log.d("TripDetailsResponse", it.tariffItems.toString())
            // The tariff view is built from the items and appended to the existing container, not
            // swapped in.
            it.tariffItems?.let{
                findViewById<ConstraintLayout>(R.id.tariff_view).addView(TariffViewBuilder.buildView(this, it))
            }

            // The invoice link is shown only for a real URL. An empty value or the text "null"
            // leaves both invoice views as they were.
            if (!TextUtils.isEmpty(it.invoiceUrl) && !it.invoiceUrl.equals("null", true)) {
                val invoiceUrl = it.invoiceUrl!!

                binding.invoiceText.visibility = View.VISIBLE
                binding.invoice.visibility = View.VISIBLE
                binding.invoice.setOnClickListener { openInvoice(invoiceUrl) }
            }

            // Cycles and upcoming trips keep the layout's default refuel title.
            if (tripStatus != TripStatus.UPCOMING && !"cycle".equals(it.vehicleType, true))
                findViewById<TextView>(R.id.refuel_title).text = FirebaseRemoteConfig.getInstance().getString("did_you_refuel_title_v2")

            // For completed trips, tapping the amount label scrolls to the bottom of the page.
            if (tripStatus == TripStatus.COMPLETED) {
                findViewById<TextView>(R.id.payment_method).setOnClickListener { _ ->
                    findViewById<ScrollView>(R.id.scroll_root).fullScroll(View.FOCUS_DOWN)
                }
            }

        }
    }

    private fun openInvoice(url: String) {
        val intent = Intent(this, InvoiceScreen::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * A new adapter is built on every refresh, and the layout manager is reset each time too.
     */
    private fun refreshFuelAdapter(fuelUploads: List<FuelReceipt>, canReUpload: Boolean) {
        fuelUploadAdapter = FuelUploadAdapter(this, fuelUploads, canReUpload, uploadFuelReceiptObservable)
        findViewById<RecyclerView>(R.id.fuel_receipt_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.fuel_receipt_list).adapter = fuelUploadAdapter
    }

    private fun startExpiryCountdown(){

        // Both expiresAt and the clock offset must be known, or no timer starts and the
        // chronometer keeps its layout text. The offset is added to expiresAt before subtracting
        // the device time.
        ViewUtils.ifBothNotNull(AppController.getTripRepoNew()?.getCurrentTripData()?.expiresAt, AppController.getTripRepoNew()?.getTimeDiff()){
            expiresAt, timeDiff ->
            val millis = (expiresAt + timeDiff) - System.currentTimeMillis()
            expiryCountdown = object : CountDownTimer(millis, 1000){
                override fun onFinish() {

                }

                // Ticks arrive about once per second, and the chronometer's text is overwritten
                // with the time left.
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<Chronometer>(R.id.chronometer)?.apply {
                        text = TimeFormatter.formatDuration(millisUntilFinished)
                    }
                }

            }.start()
        }

    }

    private fun startForwardChrono() {
        // Returns before anything is read when no trip repository exists. tripStartTime must also
        // be non-null for the timer to start.
        if(AppController.getTripRepoNew() == null) return

        ViewUtils.ifBothNotNull(AppController.getTripRepoNew(), AppController.getTripRepoNew()?.getCurrentTripData()){
            _, currentTripData ->
            (currentTripData.tripStartTime)?.let {
                val startTime = it
                findViewById<Chronometer>(R.id.trip_time).run {

                    // The base is used only by the tick listener below, which treats it as seconds
                    // since the epoch. The listener replaces the chronometer's own text each tick.
                    base = startTime
                    setOnChronometerTickListener {

                        // With base 1000000 s and a current time of 1000060000 ms, the elapsed
                        // time is 60000 ms.
                        val elapsedTime = System.currentTimeMillis() - (base * 1000)
                        text = TimeFormatter.formatDuration(elapsedTime)

                    }
                    start()
                }
            }
        }
    }

    /**
     * The error reaches the view model on the UI thread, since this callback may arrive off it.
     */
    override fun error(code: Int, msg: String, url: String, data: JsonObject?, dataJson: JSONObject?) {
        runOnUiThread{
            errorViewModel.error(code, msg, data, dataJson)
        }
        // Tracking runs after the UI post and any exception from it is swallowed, so a tracking
        // failure never disturbs error handling.
        try {
            AppController.getAnalyticsHelper().track("Trip A2B Error Code", hashMapOf<String, Any>(
                "code" to code.toString(),
                "url" to url
            ))
        }
        catch (e: Exception) {
            // Analytics failures are ignored
        }
    }

    override fun connectError() {
        errorViewModel.connectErrorLiveData.value = true
    }

    override fun unknownError() {
        errorViewModel.cameraDeniedLiveData.value = true
    }

    companion object {
        /**
         * The same key is used for the intent extra and the saved-state bundle, which lets
         * onCreate read either source the same way.
         */
        val TRIP_DETAILS = "trip_details"
    }


}
