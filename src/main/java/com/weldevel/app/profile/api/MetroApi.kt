/*
 * Declares the Retrofit endpoints for profile work. Each call sends the auth key as the
 * Authorization header and returns an RxJava Observable that emits the parsed server response.
 */
package com.weldevel.app.profile.api

import com.weldevel.app.profile.model.SaveProfileResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface MetroApi {

    /**
     * The one file part is sent as a multipart/form-data body, not as JSON fields.
     */
    @POST("saveprofile_direct")
    @Multipart
    fun saveProfileDirect(@Header("Authorization") authKey: String, @Part file: MultipartBody.Part): Observable<SaveProfileResponse>


    @POST("saveprofile")
    fun saveProfile(@Header("Authorization") authKey: String, @Body params: Map<String, String>): Observable<SaveProfileResponse>

    @POST("viewprofile")
    fun viewprofile(@Header("Authorization") authKey: String): Observable<ViewProfileResponse>

    companion object ApiCompanion {

    }

}
