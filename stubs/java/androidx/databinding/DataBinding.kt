// Stand-in for the data binding runtime (its AAR is not served here): a binding holds a layout's
// views; DataBindingUtil asks the app's generated mapper (DataBinderMapperImpl) for the binding of
// a layout, as the runtime does.
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding protected constructor(val root: View) {
    /** Applies the bound variables to the views. */
    abstract fun executeBindings()
}

/** The app's bindings by layout; the app generates the implementation. */
interface DataBinderMapper {
    fun getDataBinder(view: View, layoutId: Int): ViewDataBinding?
}

object DataBindingUtil {
    private val mapper: DataBinderMapper by lazy {
        Class.forName("androidx.databinding.DataBinderMapperImpl").getDeclaredConstructor().newInstance() as DataBinderMapper
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent?.addView(view)
        @Suppress("UNCHECKED_CAST")
        return mapper.getDataBinder(view, layoutId) as T
    }

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        val view = activity.layoutInflater.inflate(layoutId, null, false)
        activity.setContentView(view)
        @Suppress("UNCHECKED_CAST")
        return mapper.getDataBinder(view, layoutId) as T
    }
}
