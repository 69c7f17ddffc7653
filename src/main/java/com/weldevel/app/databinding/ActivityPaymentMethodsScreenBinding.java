/*
 * Binds the wallet balance text to the view model's walletBalance observable. Setting a view model
 * subscribes to it, and every change re-runs executeBindings().
 */
package com.weldevel.app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;
import com.weldevel.app.R;
import com.weldevel.app.paymentMethods.viewmodel.PaymentMethodViewModel;

/** The binding of layout activity_payment_methods_screen (the data binding compiler's generated form): the wallet balance follows the view model. */
public class ActivityPaymentMethodsScreenBinding extends ViewDataBinding {
    public final TextView tvWalletBalance;
    private PaymentMethodViewModel paymentMethodViewModel;
    /**
     * A single callback instance, so the same object can later be removed from an old view model.
     */
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            executeBindings();
        }
    };

    public ActivityPaymentMethodsScreenBinding(View root) {
        super(root);
        tvWalletBalance = root.findViewById(R.id.tv_wallet_balance);
    }

    public PaymentMethodViewModel getPaymentMethodViewModel() {
        return paymentMethodViewModel;
    }

    public void setPaymentMethodViewModel(PaymentMethodViewModel paymentMethodViewModel) {
        // The old view model is unsubscribed first, or its balance changes would keep writing to
        // this view.
        if (this.paymentMethodViewModel != null) this.paymentMethodViewModel.getWalletBalance().removeOnPropertyChangedCallback(onChange);
        this.paymentMethodViewModel = paymentMethodViewModel;
        if (paymentMethodViewModel != null) paymentMethodViewModel.getWalletBalance().addOnPropertyChangedCallback(onChange);
        // Binds at once, so the current balance shows without waiting for a change.
        executeBindings();
    }

    @Override
    public void executeBindings() {
        // With no view model, the text keeps its last value.
        if (paymentMethodViewModel == null) return;
        tvWalletBalance.setText(paymentMethodViewModel.getWalletBalance().get());
    }
}
