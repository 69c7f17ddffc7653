/*
 * Lists a trip's fuel receipts as text rows, each of which opens its image full screen. A final
 * row signals an upload request through a live event.
 */
package com.weldevel.app.bookingHistory.tripDetails

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.fuel.FullFuelmageActivity
import com.weldevel.app.fuel_upload.model.FuelReceipt
import com.weldevel.app.utils.SingleLiveEvent

/** The fuel receipts of a trip, each with its claim and status and opening its picture; a last row asks for another upload when one is allowed. */
class FuelUploadAdapter(
    private val context: Context,
    private val fuelUploads: List<FuelReceipt>,
    private val canReUpload: Boolean,
    private val uploadFuelReceiptObservable: SingleLiveEvent<Unit>
) : RecyclerView.Adapter<FuelUploadAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Adds one extra row when re-upload is allowed, so two receipts give three rows.
     */
    override fun getItemCount() = fuelUploads.size + if (canReUpload) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The extra row sits at index fuelUploads.size, which exists only when canReUpload is
        // true. With the two receipts above it is position 2.
        if (position == fuelUploads.size) {
            holder.text.text = context.getString(R.string.upload_fuel_receipt)
            // Holders are recycled, so each bind replaces the listener left over from the previous
            // row.
            holder.text.setOnClickListener { uploadFuelReceiptObservable.value = Unit }
        } else {
            val receipt = fuelUploads[position]
            // A missing claim amount shows as 0, and a missing status shows as empty text.
            holder.text.text = context.getString(R.string.fuel_receipt_row, receipt.claimAmount ?: 0, receipt.status.orEmpty())
            holder.text.setOnClickListener {
                context.startActivity(Intent(context, FullFuelmageActivity::class.java).putExtra("imageUrl", receipt.imageUrl))
            }
        }
    }
}
