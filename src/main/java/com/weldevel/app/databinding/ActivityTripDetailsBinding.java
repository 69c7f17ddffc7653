/*
 * Keeps the trip details set on it and writes their amount into the amount view at once.
 */
package com.weldevel.app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import com.weldevel.app.R;
import com.weldevel.app.bookingHistory.history.data.TripDetails;

/** The binding of layout activity_trip_details (the data binding compiler's generated form). */
public class ActivityTripDetailsBinding extends ViewDataBinding {
    public final TextView amount;
    public final TextView invoiceText;
    public final TextView invoice;
    private TripDetails tripDetails;

    public ActivityTripDetailsBinding(View root) {
        super(root);
        amount = root.findViewById(R.id.amount);
        invoiceText = root.findViewById(R.id.invoice_text);
        invoice = root.findViewById(R.id.invoice);
    }

    public TripDetails getTripDetails() {
        return tripDetails;
    }

    /**
     * Setting the details rebinds immediately.
     */
    public void setTripDetails(TripDetails tripDetails) {
        this.tripDetails = tripDetails;
        executeBindings();
    }

    @Override
    public void executeBindings() {
        // Null details leave the amount as it was.
        if (tripDetails == null) return;
        // Only the amount is bound; invoiceText and invoice are exposed for the screen to fill.
        amount.setText(tripDetails.getAmount());
    }
}
