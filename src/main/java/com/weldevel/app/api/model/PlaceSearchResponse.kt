/*
 * The place search reply as Gson reads it, each result's coordinates nested under
 * geometry.location as in the reply.
 */
package com.weldevel.app.api.model

import com.google.gson.annotations.SerializedName

/** Places found for a text search. */
class PlaceSearchResponse(val results: List<Result>) {
    class Result(
        val name: String,
        @SerializedName("formatted_address") val formattedAddress: String?,
        @SerializedName("place_id") val placeId: String,
        val geometry: Geometry
    )

    class Geometry(val location: Location)

    class Location(val lat: Double, val lng: Double)
}
