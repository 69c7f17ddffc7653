// Stand-in for a Carnot vehicle's Bluetooth unit (a device): it answers the last command written to
// it on its report characteristic: a trip command with the ride's otp (bytes 8 low, 9 high) starts,
// pauses, resumes or ends the trip by its id in byte 10 (1 to 4); a wrong otp gets the 16 zero
// bytes of a failed write; a status read gets its charge and state.
package com.weldevel.devices

import com.weldevel.app.carnot.CarnotBLEHelper

/**
 * Writes alone get no reply; a frame is answered only when a test calls answer.
 */
class CarnotVehicle(mac: String, private val otp: Int, private val charge: Int) : GattPeripheral(mac,
    CarnotBLEHelper.VEHICLE_SERVICE, CarnotBLEHelper.COMMAND_CHARACTERISTIC, CarnotBLEHelper.REPORT_CHARACTERISTIC) {
    var tripStarted = false

    fun answer() {
        val frame = lastFrame ?: return
        val answer = ByteArray(20)
        when {
            frame[15] == CarnotBLEHelper.READ_STATUS[15] -> {
                answer[11] = 1
                answer[12] = charge.toByte()
                answer[17] = if (tripStarted) 1 else 0
            }
            (frame[8].toInt() and 0xff) or ((frame[9].toInt() and 0xff) shl 8) != otp -> return send(ByteArray(16))
            else -> {
                answer[8] = 2
                when (frame[10].toInt()) {
                    1 -> answer[5] = 1
                    2 -> answer[7] = 6
                    3 -> answer[7] = 7
                    4 -> answer[6] = 1
                }
                tripStarted = frame[10].toInt() != 4
            }
        }
        send(answer)
    }
}
