// Stand-in for the data binding runtime's observable fields (its AAR is not served here): a value
// that tells its listeners when it changes, as the runtime's ObservableField does.
package androidx.databinding

open class BaseObservable : Observable {
    private val callbacks = mutableListOf<Observable.OnPropertyChangedCallback>()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    fun notifyChange() = notifyPropertyChanged(0)

    fun notifyPropertyChanged(fieldId: Int) = callbacks.toList().forEach { it.onPropertyChanged(this, fieldId) }
}

open class ObservableField<T>() : BaseObservable() {
    private var value: T? = null

    constructor(value: T) : this() {
        this.value = value
    }

    fun get(): T? = value

    fun set(value: T?) {
        // Compares by equals, so an equal new object stays silent; the library compares references
        // and notifies.
        if (value != this.value) {
            this.value = value
            notifyChange()
        }
    }
}
