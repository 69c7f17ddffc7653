/*
 * Shows a web page that fills the whole screen, loaded from the "url" extra.
 */
package com.weldevel.app.bookingHistory

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** A trip's invoice, loaded from the "url" it is started with. */
class InvoiceScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        // Without the extra nothing is loaded and the page stays blank.
        intent.getStringExtra("url")?.let { web.loadUrl(it) }
    }
}
