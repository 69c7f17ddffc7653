/*
 * The booking reply as Gson decodes it: a status, a message, and the booking's codes, timings,
 * links and start point.
 */
package com.weldevel.app.api.model

/** The reply to booking a bike; status is the HTTP-like result code. */
class BookBikeResponse(val status: Int, val msg: String?, val data: Data?) {
    /**
     * Absent numeric fields arrive as 0 and absent nullable ones as null, whatever the declared
     * type.
     */
    class Data(
        val bookingid: Int,
        val customer_access_code: String?,
        val current_server_time_stamp: Long,
        val pickup_expire_in_min: Int,
        val pickup_expire_time: Long,
        val ble_mac: String?,
        val rc_url: String?,
        val insurance_url: String?,
        val encryption_encryption_key: String?,
        val is_electric: Boolean?,
        val start_point_lat: Double,
        val start_point_lng: Double
    )
}
