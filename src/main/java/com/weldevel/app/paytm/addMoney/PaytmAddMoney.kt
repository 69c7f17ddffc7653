/*
 * Sends the typed amount and the intent's paytm_flag to the payments API, along with the app token
 * and the stored permanent token. A 200 reply sets RESULT_OK and closes the screen. Any other
 * reply, or a network error, leaves the screen open with a message.
 */
package com.weldevel.app.paytm.addMoney

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.R
import com.weldevel.app.controller.ApiController
import com.weldevel.app.paymentMethods.api.PaymentInterface
import com.weldevel.app.utils.ToastHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Adds money to the linked Paytm wallet; "paytm_flag" tells what it is for ("wallet", or
 * "wallet_par" for the pay-after-ride deposit). Ends with RESULT_OK once Paytm has taken it.
 */
class PaytmAddMoney : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paytm_add_money)
        val amount = findViewById<EditText>(R.id.paytm_amount)
        findViewById<android.view.View>(R.id.paytm_add_money_cta).setOnClickListener {
            // Text that is not a number, such as empty input or "abc", gives null and nothing is
            // sent, while "50" sends 50.0.
            amount.text.toString().toDoubleOrNull()?.let { addMoney(it) }
        }
    }

    @SuppressLint("CheckResult")
    private fun addMoney(amount: Double) {
        // paytm_flag is null when the starter gave no such extra.
        PaymentInterface.create(appToken = ApiController.appToken(), token = Prefs.getString("PERMANT_TOKEN", ""))
            .addPaytmMoney(mapOf("amount" to amount, "paytm_flag" to intent.getStringExtra("paytm_flag")))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Shown for every reply: the server's message, or a generic one.
                ToastHelper.makeText(this, it.message ?: getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show()
                // Without setResult, backing out returns RESULT_CANCELED to the starter.
                if (it.statusCode == 200) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }, { ToastHelper.makeText(this, getString(R.string.no_internet_conn_try_again), Toast.LENGTH_LONG).show() })
    }
}
