/*
 * Declares a Retrofit contract for payment capture, refunds, helmet payment status and wallet
 * balance, where each call returns an RxJava2 Observable whose JSON body Gson parses. The
 * companion builds two clients from this one contract. The first targets the app API and carries
 * both auth tokens as headers. The second targets the wallet API with only the client headers.
 * Both share buildHttpClient, which sets 30-second timeouts and adds an interceptor that rewrites
 * every outgoing request.
 */
package com.weldevel.app.paymentMethods.api

import com.weldevel.app.ApiConfig
import com.weldevel.app.helmet.HelmetStatusResponse
import com.weldevel.app.paymentMethods.data.BounceWalletResponse
import com.weldevel.app.paymentMethods.data.PaymentMethodInfoResponse
import com.weldevel.app.payments.model.CapturePaymentRequest
import com.weldevel.app.payments.model.Response

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentInterface {

    @GET("payments/info")
    fun getPaymentsInfo(@Query("time_stamp") timeStamp: String)
            : Observable<PaymentMethodInfoResponse>

    @POST("postpaid/capture_razorpay")
    fun capturePayment(@Body capturePaymentRequest: CapturePaymentRequest): Observable<Response>

    /**
     * Sent with no body, so only the headers added by the interceptor go with the request.
     */
    @POST("postpaid/request_refund")
    fun requestRefund(): Observable<Response>

    /** Adds money to the linked Paytm wallet; 200 once Paytm has taken it. */
    @POST("paytm/add_money")
    fun addPaytmMoney(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<Response>


    @POST("paid_helmet/capture_razorpay")
    fun captureHelmetPayment(@Body capturePaymentRequest: CapturePaymentRequest): Observable<Response>

    @POST("paid_helmet/request_refund")
    fun requestHelmetRefund(): Observable<Response>

    @GET("paid_helmet/status")
    fun getHelmetStatus(@Query("timeStamp") timeStamp: String): Observable<HelmetStatusResponse>

    /**
     * The token is passed per call because the wallet client from createForBounceWallet adds no
     * auth headers of its own.
     */
    @GET("wallet/check_balance")
    fun getWalletBalance(@Header("Authorization") token: String,
                         @Query("time_stamp") timeStamp: String): Observable<BounceWalletResponse>


    companion object {

        // The arguments reach buildHttpClient in swapped order: token becomes the "token" header
        // and appToken becomes the "AppToken" header, so a caller that swaps them sends each value
        // under the wrong header.
        fun create(appToken: String, token: String): PaymentInterface {
            val retrofit = Retrofit.Builder()
                    .baseUrl(ApiConfig.url("https://appapi.rides.example/api/app/"))
                    .client(buildHttpClient(token, appToken).build())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

            return retrofit.create(PaymentInterface::class.java)
        }

        // Both tokens default to null, and a null token leaves its header out instead of sending
        // an empty value.
        private fun buildHttpClient(tokenHeader: String? = null, appToken: String? = null): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
            builder.readTimeout(30, TimeUnit.SECONDS)
            builder.connectTimeout(30, TimeUnit.SECONDS)
            // Adds the client headers and, when given, the auth tokens to every request
            builder.addInterceptor { chain ->
                val original = chain.request()

                // header() replaces any existing value with the same name, so these client headers
                // override any that a call sets itself.
                val requestBuilder = original.newBuilder()
                        .header("X-Bounce-Ver", "337")
                        .header("X-Bounce-Client", "android")
                        .method(original.method, original.body)

                if (tokenHeader != null) {
                    requestBuilder.header("token", tokenHeader)
                }
                if (appToken != null) {
                    requestBuilder.header("AppToken", appToken)
                }

                val request = requestBuilder.build()
                // The response of the rebuilt request becomes the interceptor's result for the
                // call.
                chain.proceed(request)
            }
            return builder
        }

        // With no tokens given, requests from this client carry only the two client headers.
        fun createForBounceWallet(): PaymentInterface {
            val retrofit = Retrofit.Builder()
                    .baseUrl(ApiConfig.url("\thttps://wallet.rides.example/api/"))
                    .client(buildHttpClient().build())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

            return retrofit.create(PaymentInterface::class.java)
        }
    }
}
