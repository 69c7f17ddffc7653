/*
 * Reads the helmet status through PaymentInterface, starts the deposit checkout through
 * PaymentManager, confirms the paid deposit with the server and asks for the refund. Results reach
 * the screen through three read-only LiveData: stateWithMessage for the loaded status,
 * helmetStatus for the payment capture, and resultWithMessage for checkout failures and the refund
 * reply. Each server call runs on the io scheduler and posts its result on the main thread.
 */
package com.weldevel.app.helmet

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.R
import com.weldevel.app.controller.ApiControllerHolder
import com.weldevel.app.paymentMethods.api.PaymentInterface
import com.weldevel.app.payments.PaymentManager
import com.weldevel.app.payments.model.CapturePaymentRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The paid helmet: its status, the deposit payment, and its return. */
class HelmetViewModel : ViewModel() {
    enum class HelmetStatus { NOT_LINKED, LINKED, REFUND_INITIATED, PAYMENT_SUCCESS, ERROR }

    private val state = MutableLiveData<Pair<HelmetStatus, String?>>()
    private val result = MutableLiveData<Pair<HelmetStatus, String?>>()
    private val status = MutableLiveData<HelmetStatus>()

    fun stateWithMessage(): LiveData<Pair<HelmetStatus, String?>> = state
    fun resultWithMessage(): LiveData<Pair<HelmetStatus, String?>> = result
    fun helmetStatus(): LiveData<HelmetStatus> = status

    /**
     * Each call builds a client from the app token and the stored "PERMANT_TOKEN" value, which is
     * empty when none is stored.
     */
    private fun api() = PaymentInterface.create(ApiControllerHolder.appToken(), Prefs.getString("PERMANT_TOKEN", ""))

    /** Fetches the status; the deposit it asks for is kept for the pay button. */
    @SuppressLint("CheckResult")
    fun loadStatus() {
        // Sends the current time in milliseconds as the argument. When the reply carries an
        // amount, it is saved as text under "transaction_amt" before the status is posted.
        api().getHelmetStatus(System.currentTimeMillis().toString())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.amount?.let { Prefs.putString("transaction_amt", it.toString()) }
                // Takes the enum whose name equals the server's status exactly, but never ERROR. A
                // null or unknown status, such as "linked" in lower case, gives ERROR while
                // keeping the server's message.
                val known = HelmetStatus.values().firstOrNull { it.name == response.status && it != HelmetStatus.ERROR }
                state.value = if (known != null) Pair(known, response.msg) else Pair(HelmetStatus.ERROR, response.msg)
            }, { state.value = Pair(HelmetStatus.ERROR, null) })
    }

    fun fetchHelmetStatus(showProgress: Boolean) = loadStatus()

    fun startDepositPayment(activity: Activity, amount: Int) {
        // Whenever PaymentManager invokes the callback given here, ERROR is posted to
        // resultWithMessage.
        PaymentManager.startCheckoutFlow(activity, R.drawable.accent_button_solid, amount.toDouble(), PaymentManager.TransactionType.HELMET_DEPOSIT) {
            result.value = Pair(HelmetStatus.ERROR, null)
        }
    }

    /** Has the server take the paid deposit and send the helmet to [address]. */
    @SuppressLint("CheckResult")
    fun verifyPayment(paymentId: String, amount: String, address: String, pinCode: Int?) {
        // A reply statusCode of 200 posts PAYMENT_SUCCESS to helmetStatus; any other code, or a
        // failed call, posts ERROR.
        api().captureHelmetPayment(CapturePaymentRequest(amount, paymentId, address, pinCode))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status.value = if (it.statusCode == 200) HelmetStatus.PAYMENT_SUCCESS else HelmetStatus.ERROR },
                { status.value = HelmetStatus.ERROR })
    }

    /** Returns the helmet: the server starts the deposit refund. */
    @SuppressLint("CheckResult")
    fun refreshStatus() {
        // A statusCode of 200 gives REFUND_INITIATED and any other code gives ERROR, both with the
        // server's message; a failed call gives ERROR alone.
        api().requestHelmetRefund()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result.value = if (it.statusCode == 200) Pair(HelmetStatus.REFUND_INITIATED, it.message) else Pair(HelmetStatus.ERROR, it.message) },
                { result.value = Pair(HelmetStatus.ERROR, null) })
    }

    companion object {
        fun fetchInitialState(viewModel: HelmetViewModel) = viewModel.loadStatus()
    }
}
