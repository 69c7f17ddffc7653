/*
 * Displays a static help page about refuelling as styled text in a TextView, with a close button
 * that finishes the activity. The HTML is parsed by Html.fromHtml, and the form of that call is
 * chosen by the device's Android version.
 */
package com.weldevel.app.activities

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.weldevel.com.mapview.R
import java.nio.charset.Charset

class OutOfFuelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_of_fuel)
        findViewById<FrameLayout>(R.id.closeButton).setOnClickListener {
            finish()
        }

        // Html.fromHtml supports only basic tags and a few inline styles, so the class attributes
        // here have no effect on the rendered text.
        val htmlData = """
<h2 class="code-java" style="text-align: center;">How to refuel Zippa bike?</h2>
<p class="code-java">Refuel the bike at any petrol bunk and get 100% amount refunded to your Paytm account. We are also giving an <strong>additional Rs. 50</strong> to your wallet <span class="code-keyword">for</span> refueling.</p>
<p class="code-java">Here's what you <span class="code-keyword">do</span>:</p>
<p>1. Refuel the bike at any fuel station. Collect a printed receipt</p>
<p class="code-java">2. Send the Receipt picture, Booking ID (in Booking SMS) and your Zippa registered phone number to <a href="mailto:customer-support@zippa.example">customer-support@zippa.example </a></p>
<p class="code-java">The fuel amount and extra Rs. 50 wallet balance will be credited within 1 working day.</p>
<div id="eagle-drag-images" style="position: fixed; top: -100000px;">&nbsp;</div>
"""
        val data = htmlData.toByteArray(Charset.forName("UTF-8"))
        val base64 = Base64.encodeToString(data, Base64.DEFAULT)

        // The two-argument fromHtml exists only from API 24, so older devices use the
        // single-argument form. FROM_HTML_MODE_LEGACY separates block elements such as paragraphs
        // with blank lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.outOfFuelWebView).text = Html.fromHtml(
                    htmlData,
                    Html.FROM_HTML_MODE_LEGACY
            );
        } else {
            findViewById<TextView>(R.id.outOfFuelWebView).text = Html.fromHtml(htmlData)
        }
    }
}
