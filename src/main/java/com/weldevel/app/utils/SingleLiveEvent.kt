/*
 * Gates LiveData delivery with a pending flag: setValue raises it and the first observer callback
 * lowers it.
 */
package com.weldevel.app.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** Live data for one-off events: each value set reaches one observer once, not again on re-subscribe. */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Each observer is wrapped so that only the first delivery after a set gets through. The
        // flag is cleared atomically, so with several observers only one receives the value.
        super.observe(owner, Observer { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
    }

    override fun setValue(value: T?) {
        // The flag is raised before dispatch, so the wrapped observer lets this value through.
        pending.set(true)
        super.setValue(value)
    }

    /** Sets the value from any thread. */
    fun post(value: T?) = postValue(value)
}
