/*
 * Shows a list of places followed by one extra row and reports each tap through a LiveData: a
 * place row reports its place, and the extra row shows the set-on-map text and reports null.
 */
package com.weldevel.app.selectLocation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.weldevel.com.mapview.R
import com.weldevel.app.model.SelectLocationPlace

/** The places list of the pickers, with a last row to set the place on the map (a null pick). */
class SelectLocationListAdapter(private val context: Context, private var places: List<SelectLocationPlace>) :
    RecyclerView.Adapter<SelectLocationListAdapter.Holder>() {
    private val placeSelected = MutableLiveData<SelectLocationPlace?>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.place_name)
    }

    /** The place picked; null for the set-on-map row. */
    @Suppress("UNCHECKED_CAST")
    fun getPlaceSelected() = placeSelected as LiveData<SelectLocationPlace>

    fun setItems(places: List<SelectLocationPlace>) {
        this.places = places
    }

    /**
     * One row more than there are places: with 3 places, positions 0 to 2 show them and position 3
     * is the set-on-map row; an empty list still shows that one row.
     */
    override fun getItemCount() = places.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.select_location_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getOrNull turns the position just past the list into null, which the next two lines
        // treat as the set-on-map row.
        val place = places.getOrNull(position)
        holder.name.text = place?.address ?: context.getString(R.string.set_location_on_map)
        // The listener captures the place of this binding, so a recycled row reports whatever it
        // shows now.
        holder.itemView.setOnClickListener { placeSelected.value = place }
    }
}
