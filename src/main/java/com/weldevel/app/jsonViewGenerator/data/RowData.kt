/*
 * Carries a label and a value between Android components as a Parcel, and the CREATOR rebuilds
 * each row on the other side.
 */
package com.weldevel.app.jsonViewGenerator.data

import android.os.Parcel
import android.os.Parcelable

/** One labelled line of a breakdown, such as a fare or wallet limit. */
class RowData(val label: String?, val value: String?) : Parcelable {
    /**
     * Reads label first and then value, in the same order writeToParcel writes them; either one
     * may come back null.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RowData> {
            override fun createFromParcel(source: Parcel) = RowData(source)
            override fun newArray(size: Int) = arrayOfNulls<RowData>(size)
        }
    }
}
