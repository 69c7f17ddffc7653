/*
 * Declares Retrofit POST calls that send a JsonObject body to "initiate" and "approved", relative
 * to the base URL. The first call is keyed by a client-id header, the second by an authorization
 * header.
 */
package com.weldevel.app.controller

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SimplService {

    @POST("initiate")
    fun getTokenUrlStatus(@Header("client-id") clientId: String, @Header("content-type") contentType: String, @Body query: JsonObject): Call<JsonObject>

    @POST("approved")
    fun getApprovalStatus(@Header("authorization") authorization: String, @Header("content-type") contentType: String, @Body query: JsonObject): Call<JsonObject>

    companion object Factory {
        private val timeOut = 30L
    }
}
