/*
 * Chooses between an immediate update and a posted one by checking the current thread's looper.
 */
package com.weldevel.app.utils

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** Live state that any thread may update. */
class StateLiveData<T>(initial: T? = null) : MutableLiveData<T>() {
    init {
        initial?.let { value = it }
    }

    fun update(value: T) {
        // On the main thread the value is set at once. From other threads it is posted, and
        // several posts made before the main thread runs collapse into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
