/*
 * Shows a referral screen whose title and subtitle come from Firebase Remote Config. The screen
 * asks the view model to fetch referral data. When non-null data arrives, it hides the progress
 * bar and shows a code that can be tapped to copy. It also fills a four-column grid with installed
 * share targets whose labels are on a fixed list. View model messages arrive as string resource
 * ids and are shown as long toasts.
 */
package com.weldevel.app.v2.refer.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.R
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.v2.refer.data.model.ReferalData
import com.weldevel.app.v2.refer.viewmodel.ReferViewModel
import com.weldevel.app.v2.refer.adapter.ReferShareAdapter
import kotlinx.android.synthetic.main.activity_refer_new.*
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class ReferActivityNew: AppCompatActivity() {
    /**
     * The view model is created on first access through its factory, which is given the
     * application.
     */
    private val viewModel by lazy { ViewModelProvider(this, ReferViewModel.Factory(this.application)).get(ReferViewModel::class.java)  }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_new)
        cancel_btn.setOnClickListener {
            finish()
        }
        referTitle.text = FirebaseRemoteConfig.getInstance().getString("refer_title")
        referSubtitle.text = FirebaseRemoteConfig.getInstance().getString("refer_sub_title")
        // Null emissions are ignored, so the progress bar stays visible until real data arrives.
        viewModel.referralData().observe(this, Observer {
            if (it != null) {
                share_progress.visibility = View.GONE
                refer_code_text.text = it.referral_code
                refer_code_text.setOnClickListener {
                    copyToClipboard(refer_code_text.text.toString())
                }
                initShareIntentsList(it)
            }
        })

        viewModel.toastMessage().observe(this, Observer {
            ToastHelper.makeText(this , getString(it), Toast.LENGTH_LONG).show()
        })

        // The observers are attached before the fetch starts, so both data and error messages have
        // a listener.
        viewModel.fetchReferral()
        share_progress.visibility = View.VISIBLE
    }

    private fun initShareIntentsList(referalData: ReferalData) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val subject = "Wheelio"
        // The body has three lines: the share text, then the Android link, then the iOS link.
        val body =referalData.share_str+"\n"+"Android: "+ referalData.androidAppLink+"\n"+"iOS: " +
                referalData.iosAppLink
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        // Flag 0 lists every activity that can take this plain-text send intent; their labels are
        // only logged.
        val resInfo = packageManager.queryIntentActivities(shareIntent, 0)
        for(info in resInfo){
            Log.d("Referral",info.loadLabel(packageManager).toString())
        }

        val selectedApps = listOf("WhatsApp", "Messenger", "Messaging", "Gmail", "Facebook", "hike", "Twitter", "LinkedIn").map { it.lowercase() }
        // Matching is case-insensitive but on the whole label, so "Messages" would not match
        // "messaging"; if nothing matches, the grid stays empty.
        val selectedShareList = resInfo.filter { selectedApps.contains(it.loadLabel(packageManager).toString().lowercase())  }

        refer_list.let {
            it.layoutManager = GridLayoutManager(this, 4)
            it.setHasFixedSize(true)
            it.adapter = ReferShareAdapter(selectedShareList, referalData)
        }
    }

    private fun copyToClipboard(copiedText: String) {
        val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip replaces whatever the clipboard held, and its label is "SourceText".
        clipboard.setPrimaryClip(ClipData.newPlainText("SourceText", copiedText))
        ToastHelper.makeText(this, "Copied to clipboard").show()
    }
}
