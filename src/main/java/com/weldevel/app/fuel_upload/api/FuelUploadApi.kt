/*
 * Declares the Retrofit endpoints for listing fuel receipts, checking a UPI id, fetching refund
 * methods and uploading a receipt as multipart, each returning an RxJava Observable. The companion
 * object builds the client: create passes to buildApi, which gets an OkHttp builder from
 * httpClient, builds it, and pairs it with a Gson converter that has custom number adapters. An
 * interceptor on that client reads the stored user token and the optional location callback on
 * every request, so later changes to either show up without rebuilding the API.
 */
package com.weldevel.app.fuel_upload.api

import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.weldevel.app.api.DoubleTypeAdapter
import com.weldevel.app.api.LongTypeAdapter
import com.weldevel.app.fuel_upload.model.GetFuelReceiptsResponse
import com.weldevel.app.fuel_upload.model.RefundMethodResponse
import com.weldevel.app.fuel_upload.model.UpiIdValidationResponse
import com.weldevel.app.fuel_upload.model.UploadFuelReceiptResult
import com.weldevel.app.fuel_upload.model.ValidateUpiIdRequest
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface FuelUploadApi {

    /**
     * The booking id goes on the query string, e.g. get_fuel_receipts?booking_id=B1.
     */
    @GET("get_fuel_receipts")
    fun getFuelReceipts(
        @Query("booking_id") bookingId: String): Observable<GetFuelReceiptsResponse>

    @POST("validate_upi_id")
    fun validateUpiId(
        @Body validateUpiIdRequest: ValidateUpiIdRequest): Observable<UpiIdValidationResponse>

    @GET("refund_payment_method")
    fun getRefundMethods(
    ): Observable<RefundMethodResponse>

    /**
     * The path already carries api_version=2, and Retrofit appends booking_id after it with "&".
     * Retrofit leaves out a part whose value is null, so the odometer reading and the UPI id are
     * only sent when present.
     */
    @Multipart
    @POST("upload_fuel_receipt?api_version=2")
    fun uploadFuelReceipt(
        @Query("booking_id") bookingId: String,
        @Part("name") name: String,
        @Part("folder") folder: String,
        @Part("claim_amount") claimAmount: Int,
        @Part("odo_reading") odoReading: Int?,
        @Part("upi_id") upiId: String?,
        @Part("preferred_method") preferredMethod: String,
        @Part file: MultipartBody.Part
    ): Observable<UploadFuelReceiptResult>

    companion object {
        // This reads from Prefs on each request rather than once, so a token stored or cleared
        // after login applies to the next call. A null result means no token header is sent.
        private fun getUserToken(): String? {
            return Prefs.getString("PERMANT_TOKEN", null)
        }

        // This returns the unbuilt builder, so callers can add more settings before calling
        // build().
        fun httpClient(appToken: String, isDebug: Boolean, userLatLng: (() -> LatLng?)? = null): OkHttpClient.Builder {
            val baseClient = OkHttpClient.Builder().apply {
                readTimeout(30, TimeUnit.SECONDS)
                connectTimeout(30, TimeUnit.SECONDS)

                addInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original = chain.request()
                        // header() replaces any header of the same name already on the request.
                        // The method and body are copied unchanged.
                        val request = original.newBuilder()
                            .header("AppToken", appToken)
                            .header("X-Bounce-Ver", "337")
                            .header("X-Bounce-Client", "android")
                            .method(original.method, original.body)
                        getUserToken()?.let { token ->
                            request.header("token", token)
                        }
                        // The callback runs for every request. Latitude and longitude are added
                        // together and only when it returns a non-null LatLng.
                        val latLng = userLatLng?.invoke()
                        if (latLng != null) {
                            request.header("user_lat", latLng.latitude.toString())
                            request.header("user_lon", latLng.longitude.toString())
                        }
                        return chain.proceed(request.build())
                    }
                })
            }
            return baseClient
        }

        fun create(baseUrl: String, appToken: String, isDebug: Boolean, userLatLng: (() -> LatLng?)? = null): FuelUploadApi {
            return buildApi(baseUrl, appToken, isDebug, userLatLng)
        }

        private fun buildApi(baseUrl: String, appToken: String, isDebug: Boolean, userLatLng: (() -> LatLng?)?): FuelUploadApi {
            // These adapters are registered for the primitive double and long types only. Boxed
            // Double and Long fields still use Gson's default handling.
            val gsonLegacyNumbers = GsonBuilder()
                .registerTypeAdapter(java.lang.Double.TYPE, DoubleTypeAdapter())
                .registerTypeAdapter(java.lang.Long.TYPE, LongTypeAdapter())
                .create()
            val client = httpClient(appToken, isDebug, userLatLng).build()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonLegacyNumbers))
                .build()
            // Retrofit builds the implementation from the annotations above. Every call goes
            // through the intercepted client and the Rx call adapter.
            return retrofit.create(FuelUploadApi::class.java)
        }
    }
}
