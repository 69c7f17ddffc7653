/*
 * Holds the payment method row's views and fills them from a PaymentMethodData, rebinding at once
 * whenever new data is set.
 */
package com.weldevel.app.core.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.weldevel.app.core.R;
import com.weldevel.app.paymentMethods.data.PaymentMethodData;
import com.weldevel.app.views.ButtonWithLoadingState;

/** The binding of layout selectable_payment_method (the data binding compiler's generated form). */
public class SelectablePaymentMethodBinding extends ViewDataBinding {
    public final TextView paymentMethodName;
    public final TextView paymentMethodPaytmBalance;
    public final ButtonWithLoadingState payButton;
    public final View linkButton;
    /**
     * Nothing here observes this data, so the views change only when setPaymentMethodData is
     * called again.
     */
    private PaymentMethodData paymentMethodData;

    public SelectablePaymentMethodBinding(View root) {
        super(root);
        paymentMethodName = root.findViewById(R.id.paymentMethodName);
        paymentMethodPaytmBalance = root.findViewById(R.id.paymentMethodPaytmBalance);
        payButton = root.findViewById(R.id.payButton);
        linkButton = root.findViewById(R.id.linkButton);
    }

    public PaymentMethodData getPaymentMethodData() {
        return paymentMethodData;
    }

    public void setPaymentMethodData(PaymentMethodData paymentMethodData) {
        this.paymentMethodData = paymentMethodData;
        executeBindings();
    }

    @Override
    public void executeBindings() {
        // Null data leaves the views as they were.
        if (paymentMethodData == null) return;
        // Shows the enum constant's name as it stands, for example PAYTM.
        paymentMethodName.setText(paymentMethodData.getPaymentMethod().name());
        // A linked method hides its link button. The balance text and the pay button are not
        // touched here.
        linkButton.setVisibility(paymentMethodData.isLinked() ? View.GONE : View.VISIBLE);
    }
}
