/*
 * Declares the Retrofit endpoints for login, OTP, profile and trip calls, plus the shared client
 * they run on. The retrofit field is built once by createRetrofit(), which uses ApiService's HTTP
 * client, a base URL from ApiConfig.url() and Gson conversion. Callers create an implementation of
 * this interface from that field to get Call objects.
 */
package com.weldevel.app.interfaces;

import com.google.gson.JsonObject;
import com.weldevel.app.ApiConfig;
import com.weldevel.app.controller.ApiService;
import com.weldevel.app.models.Vechile_Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiInterface {
    Retrofit retrofit = createRetrofit();

    static Retrofit createRetrofit() {
        ApiService.HttpClientFactory httpClientFactory = ApiService.httpClientFactory;
        // Gson turns each response body into a JsonObject or a Vechile_Response, as the method's
        // return type asks.
        return new Retrofit.Builder()
                .client(ApiService.HttpClientFactory.create().build())
                .baseUrl(ApiConfig.url("\thttps://rental.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    @GET("requestOTP")
    Call <JsonObject> login(@QueryMap Map <String, String> map);

    @POST("verifyOTP")
    Call <JsonObject> getverifynumber(@QueryMap Map <String, String> map);

    @POST("sdk_verify_user_v2")
    Call <JsonObject> getVerifiedTrueCaller(@QueryMap Map <String, String> map);

    @POST("resend-otp")
    Call <JsonObject> resendotp(@QueryMap Map <String, String> map);

    @GET("initialLoad")
    Call <JsonObject> getIntialLoad(@QueryMap Map <String, String> map);

    /**
     * Unlike the query-map calls, this map is serialized by Gson into the JSON request body.
     */
    @POST("saveprofile")
    Call <JsonObject> saveprofiledata(@Header("Authorization") String authorization, @retrofit2.http.Body Map <String, String> map);

    @POST("viewprofile")
    Call <JsonObject> viewprofile(@Header("Authorization") String authorization);

    @GET("me/referral_code")
    Call <JsonObject> GetReferCode(@Header("Authorization") String authorization);

    @GET("me/booking-history")
    Call <JsonObject> getmytrips(@Header("Authorization") String authorization);

    @GET("me/booking-history-new")
    Call <JsonObject> TripA2AData(@Header("Authorization") String authorization, @QueryMap Map <String, String> map);

    /**
     * A leading slash resolves against the host root, so any path in the base URL is dropped for
     * these two calls.
     */
    @GET("/top_rated")
    Call <Vechile_Response> getTopVechiles();

    @GET("/createProfile/")
    Call <JsonObject> getD();
}
