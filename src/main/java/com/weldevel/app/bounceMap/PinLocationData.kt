/*
 * Carries a map pin position and a flag saying whether it is the user's current location, so it
 * can be passed through a Parcel. Fields are written and read in the same order: latitude,
 * longitude, then the flag.
 */
package com.weldevel.app.bounceMap

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.android.gms.maps.model.LatLng

@Keep
data class PinLocationData(val pinLocation: LatLng, val isCurrentLocation: Boolean) : Parcelable {
    /**
     * Arguments are evaluated left to right, so the first double read becomes the latitude. The
     * flag is restored as true only for the int 1.
     */
    constructor(source: Parcel) : this(
        LatLng(source.readDouble(), source.readDouble()),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(pinLocation.latitude)
        writeDouble(pinLocation.longitude)
        writeInt((if (isCurrentLocation) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PinLocationData> = object : Parcelable.Creator<PinLocationData> {
            override fun createFromParcel(source: Parcel): PinLocationData = PinLocationData(source)
            override fun newArray(size: Int): Array<PinLocationData?> = arrayOfNulls(size)
        }
    }
}
