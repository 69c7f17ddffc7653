/*
 * Screen where the user types a coupon code for a ride. It reads the chosen location and a model
 * id from the launching intent, then sends the code together with the ApiController dates and
 * times, price, area and the stored token through ApiService. Parsing the reply shows the server
 * message and logs an analytics event that includes any promo discount. It then returns the raw
 * reply body to the caller with RESULT_OK and closes. The progress dialog opens when a request
 * starts and is dismissed in each callback.
 */
package com.weldevel.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.controller.ApiController
import com.weldevel.app.controller.ApiService
import com.weldevel.app.extras.AppController
import com.weldevel.app.models.AvailableLocationsItem
import com.pixplicity.easyprefs.library.Prefs
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class ApplyCoupon : AppCompatActivity() {

    lateinit var progressBar: ProgressDialog
    lateinit var applyCouponInput: EditText
    lateinit var submitButton: Button
    private var backButton: ImageButton? = null
    private var availableLocation: AvailableLocationsItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.apply_coupon)
        // The dialog cannot be cancelled, so it blocks input until a callback dismisses it.
        progressBar = ProgressDialog(this)
        progressBar.setCancelable(false)
        progressBar.setMessage("Loading")
        applyCouponInput = findViewById(R.id.applycoupon_editText)
        submitButton = findViewById(R.id.submit_button)
        backButton = findViewById(R.id.back)
        backButton!!.setOnClickListener { finish() }
        val bundle = intent.extras
        // applyCoupon and handleApplyResponse dereference this with !!, so the
        // "availablelocations" extra, with its price details, must be present before submitting.
        availableLocation = bundle?.getParcelable("availablelocations")

        var eventMapApply = HashMap<String, String>()
        eventMapApply.put("Method", "Button")
        eventMapApply.put("Trip Type", "A2A")

        AppController.getAnalyticsHelper().track("Apply Coupon Visit", eventMapApply)

        applyCouponInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Only the background changes with the text: green when any text is present, grey when
            // empty. The text colour stays white either way.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.applycouponfullgreen_rectangle_shape))
                    submitButton.setTextColor(getResources().getColor(R.color.white))
                } else {
                    submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fullgrey_rectangle_shape))
                    submitButton.setTextColor(getResources().getColor(R.color.white))
                }
            }
        })
        submitButton.setOnClickListener {
            // A request is sent only for two or more characters: "A" does nothing, "AB" calls
            // applyCoupon.
            if (applyCouponInput.getText().toString().length != 0) {
                if (applyCouponInput.getText().toString().length > 1) {
                    applyCoupon()
                }
            }
        }
    }

    fun applyCoupon() {
        progressBar.show()
        val map = HashMap<String, String>()
        // The trim drops leading and trailing characters up to and including space, which covers
        // control characters as well.
        map.put("code", applyCouponInput.getText().toString().trim { it <= ' ' })
        map.put("device", "MOBILE")
        map.put("start_date", ApiController.getStartDate())
        map.put("end_date", ApiController.getEndDate())
        map.put("start_time", ApiController.getStartTime())
        map.put("end_time", ApiController.getEndTime())
        map.put("area_id", availableLocation!!.id.toString())
        // The cast needs the "model_id" string extra; without it the cast throws before any
        // request is made.
        val model_id = getIntent().getStringExtra("model_id") as String
        map.put("model_id", model_id)
        map.put("price", availableLocation!!.priceDetails!!.finalPrice.toString())
        map.put("category", "AtoA")
        val permant_token = Prefs.getString("PERMANT_TOKEN", "")
        map.put("token", permant_token)
        // enqueue runs the call asynchronously. Retrofit on Android delivers both callbacks on the
        // main thread, so they can touch views and show toasts.
        val call = ApiService.create().ApplyCoupon(map)
        call.enqueue(object : Callback<JsonObject> {
            // Network failure closes the dialog and tells the user; the screen stays open.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                progressBar.dismiss()
                Toast.makeText(this@ApplyCoupon, "There was an error. Please try again!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // After a parsing error the dialog is closed and the user told; the activity then
                // stays open without a result.
                try {
                    // Dismissing before parsing means the dialog closes even if
                    // handleApplyResponse throws.
                    progressBar.dismiss()
                    handleApplyResponse(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@ApplyCoupon, "There was an error. Please try again!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Expects a body shaped like result.data with "message" and "status" fields. Any missing key
     * throws JSONException, which the caller's catch turns into a toast.
     */
    fun handleApplyResponse(response: Response<JsonObject>) {
        progressBar.dismiss()
        val obj = JSONObject(response.body().toString())
        val result = obj.getJSONObject("result")
        val data = result.getJSONObject("data")
        Toast.makeText(this, data.getString("message"), Toast.LENGTH_SHORT).show()
        var eventMap = HashMap<String, String>()
        eventMap.put("Coupon", applyCouponInput.getText().toString().trim { it <= ' ' })
        eventMap.put("Trip Type", "A2A")
        // The body is parsed a second time, so dataObject holds the same content as data. "status"
        // is read here as a boolean for the branch and below as text for analytics.
        val jsonObject = JSONObject(response.body().toString())
        val resultObject = jsonObject.getJSONObject("result")
        val dataObject = resultObject.getJSONObject("data")
        val isApply = dataObject.getBoolean("status")
        if (isApply) {
            // Example: a price array of [{name:"Base",value:"500"},{name:"Promo
            // Applied",value:"-50"}] sets Discount to "-50". If several entries match, the last
            // one wins because put overwrites.
            val priceObject = dataObject.getJSONArray("price")
            (0 until priceObject.length()).forEach { e ->
                val name = dataObject.getJSONArray("price").getJSONObject(e).getString("name")
                if (name.equals("Promo Applied")) {
                    val value = dataObject.getJSONArray("price").getJSONObject(e).getString("value")
                    eventMap.put("Discount", value)
                }
            }
        }
        // Amount is the location's price from before the coupon, not a value from the response.
        eventMap.put("Amount", availableLocation!!.priceDetails!!.finalPrice.toString())
        eventMap.put("Status", data.getString("status"))
        eventMap.put("Status Message", data.getString("message"))
        eventMap.put("Method", "App Open")
        AppController.getAnalyticsHelper().track("Coupon Apply", eventMap)
        // RESULT_OK is set whether or not status was true, so the caller must read the status from
        // the "applycouponvalue" body itself.
        val i = Intent(this, LongRideDetailsActivity::class.java)
        i.putExtra("applycouponvalue", response.body().toString())
        setResult(Activity.RESULT_OK, i)
        finish()
    }
}
