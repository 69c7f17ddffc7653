package com.weldevel.app.carnot.viewmodel

/** The Carnot vehicle ride the ride service drives: its Bluetooth address, the ride's otp and the notification title. */
data class RideDetails(
    val bleAddress: String?,
    val otp: String?,
    val title: String?
)
