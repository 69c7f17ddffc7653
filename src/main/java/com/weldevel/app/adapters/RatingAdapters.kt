/*
 * Two RecyclerView adapters for the trip rating screen: one shows the trip's like/dislike choices
 * as checkboxes and hands each newly ticked one to ReviewRating as a JSON object, the other shows
 * each trip charge as a formatted line.
 */
package com.weldevel.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.weldevel.app.R
import com.weldevel.app.activities.ReviewRating
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.LikeDislikeDef
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.TripCost

/** The trip's like/dislike choices; each one ticked is added to the rating. */
class AttributeAdapter(private val screen: ReviewRating, private val attributes: ArrayList<LikeDislikeDef>) :
    RecyclerView.Adapter<AttributeAdapter.Holder>() {
    /**
     * The row layout's root must itself be a CheckBox, or the cast in onCreateViewHolder fails.
     */
    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun getItemCount() = attributes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.rating_attribute_item, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val attribute = attributes[position]
        holder.box.text = attribute.name
        // A recycled box still carries the previous row's listener; removing it first leaves only
        // this row's listener attached.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked) screen.addRatingAttribute(JsonObject().apply {
                addProperty("id", attribute.id)
                addProperty("name", attribute.name)
            })
        }
    }
}

/** The trip's charges, a line each. */
class ChargerAdapter(private val context: Context, private val charges: ArrayList<TripCost>) :
    RecyclerView.Adapter<ChargerAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = charges.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.charge_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val charge = charges[position]
        // The charge_line string takes the label as its first argument and the value as its
        // second.
        holder.text.text = context.getString(R.string.charge_line, charge.label, charge.value)
    }
}
