// The views of layout activity_payment_methods_screen, found by id (what the Kotlin Android Extensions plugin gave).
package kotlinx.android.synthetic.main.activity_payment_methods_screen

import android.app.Activity
import android.view.View
import android.widget.Button
import com.weldevel.app.R
import com.weldevel.app.paymentMethods.widgets.PaymentMethodView

/**
 * The four payment-method rows share one view type and differ only by id. Each read runs a fresh
 * findViewById.
 */
val Activity.postpaid_pm: PaymentMethodView get() = findViewById(R.id.postpaid_pm)
val Activity.paytm_pm: PaymentMethodView get() = findViewById(R.id.paytm_pm)
val Activity.lazypay_pm: PaymentMethodView get() = findViewById(R.id.lazypay_pm)
val Activity.bounce_rewards_pm: PaymentMethodView get() = findViewById(R.id.bounce_rewards_pm)
/**
 * Throws on read if the current layout has no such id, because the type is non-null. The same
 * holds for the other properties.
 */
val Activity.btn_wallet_recharge: Button get() = findViewById(R.id.btn_wallet_recharge)
val Activity.apply_coupont_layout: View get() = findViewById(R.id.apply_coupont_layout)
val Activity.back_button: View get() = findViewById(R.id.back_button)
