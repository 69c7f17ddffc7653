/*
 * Lets the linking steps talk through LiveData. The phone step posts the next state, the OTP step
 * posts completion, and observers react. Both setters use setValue, so they must run on the main
 * thread.
 */
package com.weldevel.app.paytm.linking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** What the Paytm linking steps share: the next step to open and the end of linking. */
class PaytmSharedViewModel : ViewModel() {
    private val navigate = MutableLiveData<String>()
    private val completed = MutableLiveData<Unit>()

    fun navigateEvent(): LiveData<String> = navigate
    /**
     * Null before the first navigateTo, and afterwards the last step posted.
     */
    fun navigationArgument(): String? = navigate.value
    fun linkingCompletedEvent(): LiveData<Unit> = completed

    fun navigateTo(step: String) { navigate.value = step }
    fun linkingCompleted() { completed.value = Unit }
}
