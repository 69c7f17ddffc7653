/*
 * Lists the apps that can receive the referral text, showing each app's label with its icon above
 * it. Tapping a row sends an ACTION_SEND aimed at that exact activity, so no chooser appears and
 * the text built from ReferalData goes straight to that app.
 */
package com.weldevel.app.v2.refer.adapter

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weldevel.app.R
import com.weldevel.app.v2.refer.data.model.ReferalData

/** The apps to share the referral with; a tap shares it through that app. */
class ReferShareAdapter(private val apps: List<ResolveInfo>, private val referalData: ReferalData) :
    RecyclerView.Adapter<ReferShareAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.share_app_name)
    }

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.refer_share_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = apps[position]
        val context = holder.itemView.context
        holder.name.text = app.loadLabel(context.packageManager)
        // The icon goes in the top slot, so it sits above the name; label and icon are loaded from
        // the package manager on every bind.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(null, app.loadIcon(context.packageManager), null, null)
        // The listener is replaced on every bind, so a recycled row shares to its current app.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // The explicit component skips the chooser and opens exactly the listed activity.
                component = ComponentName(app.activityInfo.packageName, app.activityInfo.name)
                putExtra(Intent.EXTRA_TEXT, referalData.shareText())
            })
        }
    }
}
