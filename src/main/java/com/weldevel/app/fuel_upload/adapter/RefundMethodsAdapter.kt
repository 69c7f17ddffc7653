/*
 * Lists the ViewModel's refund methods as radio buttons and keeps one checked by position. A tap
 * moves the check, redraws every row and reports the method through refundMethodSelected. For a
 * PAYTM entry that is not linked, the tap first fires selectedRefundMethodEvent. The selected
 * index given to the constructor sets the first checked row, and -1 or any out-of-range value
 * leaves none checked.
 */
package com.weldevel.app.fuel_upload.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.fuel_upload.UploadFuelViewModel
import com.weldevel.app.fuel_upload.model.RefundMethodType

/** The refund methods to pick from; picking Paytm before it is linked starts linking. */
class RefundMethodsAdapter(private val viewModel: UploadFuelViewModel, private var selected: Int) :
    RecyclerView.Adapter<RefundMethodsAdapter.Holder>() {

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    override fun getItemCount() = viewModel.refundMethods.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.refund_method_item, parent, false) as RadioButton)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val method = viewModel.refundMethods[position]
        holder.button.text = method.title ?: method.method.name
        holder.button.isChecked = position == selected
        holder.button.setOnClickListener {
            // Reads the holder's current position rather than the bound one, so the check follows
            // the row if items moved.
            selected = holder.adapterPosition
            notifyDataSetChanged()
            if (method.method == RefundMethodType.PAYTM && !method.getLinkStatus()) viewModel.selectedRefundMethodEvent.value = method.method
            viewModel.refundMethodSelected.value = method.method
        }
    }
}
