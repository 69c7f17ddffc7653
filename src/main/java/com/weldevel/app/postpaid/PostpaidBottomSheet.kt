/*
 * Builds a bottom sheet from values that the companion's show function stores on a new instance.
 * show only builds and returns the sheet, so the caller still has to display it. When the view is
 * created, the fields fill a title, a body, a cross-sell text and three buttons, and each button
 * closes the sheet before running its action.
 */
package com.weldevel.app.postpaid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weldevel.app.R

/**
 * The pay-after-ride sheet: what the deposit is, its main action, and by [type] a second way in
 * (link Paytm or add money to it) and a link back to the deposit.
 */
class PostpaidBottomSheet : BottomSheetDialogFragment() {
    enum class Type { DEPOSIT_INFO, LINK_PAYTM, ADD_MONEY }

    private var title: String? = null
    private var text: String? = null
    private var crossSellText: String? = null
    private var ctaText: String? = null
    private var crossSellCta: String? = null
    private var crossSellCtaClickHide = false
    private var type = Type.DEPOSIT_INFO
    /**
     * Does nothing by default, so the main button then just closes the sheet.
     */
    private var onDepositClick: () -> Unit = {}
    private var onAddMoneyClick: (() -> Unit)? = null
    private var splashSecondCtaClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.postpaid_bottom_sheet, container, false)
        view.findViewById<TextView>(R.id.pbs_title).text = title
        view.findViewById<TextView>(R.id.pbs_text).text = text
        view.findViewById<TextView>(R.id.pbs_cross_sell_text).text = crossSellText
        view.findViewById<Button>(R.id.pbs_cta).apply {
            text = ctaText
            setOnClickListener { dismiss(); onDepositClick() }
        }
        view.findViewById<Button>(R.id.pbs_cross_sell_cta).apply {
            val action = onAddMoneyClick
            // Hidden when there is no action or crossSellCtaClickHide is set. The action is read
            // once here, so later changes to the field do not affect this view.
            visibility = if (action == null || crossSellCtaClickHide) View.GONE else View.VISIBLE
            // Without a custom label the type decides: LINK_PAYTM shows "link Paytm", and
            // DEPOSIT_INFO and ADD_MONEY show "add money".
            text = crossSellCta ?: getString(if (type == Type.LINK_PAYTM) R.string.link_paytm else R.string.add_money)
            setOnClickListener { dismiss(); action?.invoke() }
        }
        view.findViewById<TextView>(R.id.pbs_second_cta).apply {
            val action = splashSecondCtaClick
            // A DEPOSIT_INFO sheet never shows this link, even when an action is set.
            visibility = if (action == null || type == Type.DEPOSIT_INFO) View.GONE else View.VISIBLE
            // dismiss runs before the action, so an action that opens another sheet does so after
            // this one starts closing.
            setOnClickListener { dismiss(); action?.invoke() }
        }
        return view
    }

    companion object {
        /**
         * Only title, onDepositClick, ctaText and type are required, and every other value keeps
         * its default when left out.
         */
        fun show(
            title: String,
            text: String? = null,
            crossSellText: String? = null,
            onDepositClick: () -> Unit,
            onAddMoneyClick: (() -> Unit)? = null,
            ctaText: String,
            type: Type,
            splashSecondCtaClick: (() -> Unit)? = null,
            crossSellCta: String? = null,
            crossSellCtaClickHide: Boolean = false
        ) = PostpaidBottomSheet().also {
            it.title = title
            it.text = text
            it.crossSellText = crossSellText
            it.onDepositClick = onDepositClick
            it.onAddMoneyClick = onAddMoneyClick
            it.ctaText = ctaText
            it.type = type
            it.splashSecondCtaClick = splashSecondCtaClick
            it.crossSellCta = crossSellCta
            it.crossSellCtaClickHide = crossSellCtaClickHide
        }
    }
}
