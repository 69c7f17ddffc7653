/*
 * Carries one trip's details between screens as a Parcelable. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them, so adding, removing or reordering a field
 * means changing both.
 */
package com.weldevel.app.bookingHistory.history.data

import android.os.Parcel
import android.os.Parcelable
import com.weldevel.app.models.MyTrip_ApproCharges

/** One trip of the history as its details screen shows it: where, when, what it cost and how it stands. */
class TripDetails(
    val bookingId: String?,
    val status: String?,
    val amount: String?,
    val vehicleName: String?,
    val vehicleType: String?,
    val startTime: String?,
    val endTime: String?,
    val startLat: Double?,
    val startLon: Double?,
    val endLat: Double?,
    val endLon: Double?,
    val invoiceUrl: String?,
    val tariffItems: List<MyTrip_ApproCharges>?
) : Parcelable {
    /**
     * Coordinates go through readValue, so a null written by writeValue comes back as null. The
     * tariff list is rebuilt with the charge type's own CREATOR.
     */
    constructor(source: Parcel) : this(
        source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
        source.readString(), source.readString(), source.readValue(null) as Double?, source.readValue(null) as Double?,
        source.readValue(null) as Double?, source.readValue(null) as Double?, source.readString(),
        source.createTypedArrayList(MyTrip_ApproCharges.CREATOR)
    )

    /**
     * No file descriptors are written, so this returns zero.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bookingId)
        dest.writeString(status)
        dest.writeString(amount)
        dest.writeString(vehicleName)
        dest.writeString(vehicleType)
        dest.writeString(startTime)
        dest.writeString(endTime)
        dest.writeValue(startLat)
        dest.writeValue(startLon)
        dest.writeValue(endLat)
        dest.writeValue(endLon)
        dest.writeString(invoiceUrl)
        // writeTypedList pairs with createTypedArrayList, and a null list comes back as null.
        dest.writeTypedList(tariffItems)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TripDetails> {
            // Android calls this when it reads a TripDetails back out of a Bundle or Intent.
            override fun createFromParcel(source: Parcel) = TripDetails(source)
            override fun newArray(size: Int) = arrayOfNulls<TripDetails>(size)
        }
    }
}
