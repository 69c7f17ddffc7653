/*
 * Shows each rating tag as a check box and writes every tick or untick into the feedback view
 * state.
 */
package com.weldevel.feedback_new.adapter

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.feedback_new.model.RatingTag
import com.weldevel.feedback_new.viewmodel.FeedbackTripDetailsViewModel

/** The tags of a rating, each ticked on or off into the view state. */
class RatingTagsAdapter(private val tags: List<RatingTag>, private val viewState: FeedbackTripDetailsViewModel.ViewState) :
    RecyclerView.Adapter<RatingTagsAdapter.Holder>() {

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tag = tags[position]
        // The old listener is removed first; otherwise setting isChecked below on a recycled box
        // would fire it and change the previous tag's selection.
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = tag.text
        // The checked state comes from the view state, not from the box, so each tag keeps its
        // choice while the list scrolls.
        holder.box.isChecked = viewState.isSelected(tag)
        holder.box.setOnCheckedChangeListener { _, checked -> viewState.selectRatingTag(tag, checked) }
    }
}
