/*
 * Holds a vehicle's BLE address with optional unlock credentials, and the states a Bluetooth link
 * to it moves through.
 */
package com.dorbelia.bluetooth_library.service

/** The vehicle a ride service talks to and the credentials it unlocks it with. */
data class RideServiceDetails(
    val macAddress: String?,
    val bleDetails: String? = null,
    val authKey: String? = null,
    val authCode: String? = null
)

enum class BLUETOOTH_STATE {
    UNKNOWN, DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, AUTHENTICATED, AUTHENTICATION_FAILED
}
