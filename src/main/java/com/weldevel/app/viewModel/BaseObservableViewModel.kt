/*
 * Implements data binding's Observable by hand, with a list of callbacks that
 * notifyPropertyChanged calls in order. Notification iterates over a copy of the list, so a
 * callback may remove itself while it is being called.
 */
package com.weldevel.app.viewModel

import androidx.databinding.Observable
import androidx.lifecycle.ViewModel

/** A view model that layouts bound to it can observe: it tells them when its properties change. */
open class BaseObservableViewModel : ViewModel(), Observable {
    private val callbacks = mutableListOf<Observable.OnPropertyChangedCallback>()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // Duplicates are kept: a callback added twice fires twice, and remove drops one copy.
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    /** Tells the bound layouts that property [fieldId] (0: all) changed. */
    fun notifyPropertyChanged(fieldId: Int) = callbacks.toList().forEach { it.onPropertyChanged(this, fieldId) }
}
