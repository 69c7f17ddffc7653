package androidx.databinding;

import android.view.View;
import com.weldevel.app.R;
import com.weldevel.app.core.databinding.SelectablePaymentMethodBinding;

/** The app's bindings by layout (the data binding compiler's generated form). */
public class DataBinderMapperImpl implements DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.selectable_payment_method) return new SelectablePaymentMethodBinding(view);
        return null;
    }
}
