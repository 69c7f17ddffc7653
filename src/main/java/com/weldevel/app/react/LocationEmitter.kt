package com.weldevel.app.react

import android.location.Location
import io.reactivex.ObservableSource
import io.reactivex.Observer

/**
 * Emits a single null location and completes, so a timed-out lookup reports no location.
 */
class LocationEmitter<T> : ObservableSource<Location?> {
    /**
     * Each subscriber gets one null item and then completion, never an error.
     */
    override fun subscribe(it: Observer<in Location?>) {
        it.onNext(null)
        it.onComplete()
    }

    companion object {
        val instance = LocationEmitter<Location?>()
    }
}
