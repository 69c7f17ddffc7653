/*
 * Picks the binding class for an inflated view by comparing the layout id against each known
 * layout's id in turn, so a layout not listed yields null and the caller gets no binding.
 */
package androidx.databinding;

import android.view.View;
import app.weldevel.com.mapview.databinding.ActivityFeedbackScreenBinding;
import com.weldevel.app.R;
import com.weldevel.app.core.databinding.SelectablePaymentMethodBinding;
import com.weldevel.app.databinding.ActivityPaymentMethodsScreenBinding;
import com.weldevel.app.databinding.ActivityTripDetailsBinding;

/** The app's bindings by layout (the data binding compiler's generated form). */
public class DataBinderMapperImpl implements DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        // All four ids are read from the one app R class, which holds every merged layout id, even
        // for bindings in other packages.
        if (layoutId == R.layout.selectable_payment_method) return new SelectablePaymentMethodBinding(view);
        if (layoutId == R.layout.activity_trip_details) return new ActivityTripDetailsBinding(view);
        if (layoutId == R.layout.activity_feedback_screen) return new ActivityFeedbackScreenBinding(view);
        if (layoutId == R.layout.activity_payment_methods_screen) return new ActivityPaymentMethodsScreenBinding(view);
        return null;
    }
}
