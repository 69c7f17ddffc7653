/*
 * Sends a coupon code to the legacy API off the main thread and posts the outcome to couponResult
 * on the main thread, where the dialog observes it.
 */
package com.weldevel.app.payment.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.weldevel.app.api.LegacyApi
import com.weldevel.app.utils.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Applies a coupon code to the user's account. */
class CouponViewModel(application: Application, private val legacyApi: LegacyApi) : AndroidViewModel(application) {
    /** Whether the code was applied, and what the server said. */
    val couponResult = SingleLiveEvent<Pair<Boolean, String?>>()

    @SuppressLint("CheckResult")
    fun applyCoupon(code: String) {
        // Trims the code, so " SAVE10 " is sent as "SAVE10". A failed call posts (false, null),
        // which the dialog turns into its generic message.
        legacyApi.applyCoupon(code.trim()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ couponResult.value = Pair(it.status, it.msg) }, { couponResult.value = Pair(false, null) })
    }
}
