/*
 * The constructor inflates view_totals_row into this vertical layout and keeps references to its
 * rows and amount views. setTotals then fills them in one pass, formatting every amount with the
 * checkout currency format. Null amounts are shown as zero, and a credit row appears only for an
 * amount above zero. The label of today's total is exposed so the caller can attach the
 * explanation that setInfoIcon points to.
 */
package com.weldaza.fma.views.widgets.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.connect.utils.CheckoutUtils;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * The totals of a checkout: subtotal, tax (unless the studio's prices include it), the credits applied (promo
 * code, account credit, gift card; each shown only when used) and today's total.
 */
public class TotalsRowView extends LinearLayout {

    /**
     * Supplied by CheckoutUtils and shared by every amount in the view, so they all format alike.
     */
    private final NumberFormat currencyFormat = CheckoutUtils.getCurrencyFormat();
    private final TextView subtotalAmount;
    private final View taxRow;
    private final TextView taxAmount;
    private final View promoRow;
    private final TextView promoAmount;
    private final View accountCreditRow;
    private final TextView accountCreditAmount;
    private final View giftCardRow;
    private final TextView giftCardAmount;
    private final TextView todaysTotalLabel;
    private final TextView todaysTotalAmount;

    public TotalsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated views under this LinearLayout, which is why the
        // lookups below can search this view.
        LayoutInflater.from(context).inflate(R.layout.view_totals_row, this, true);
        subtotalAmount = (TextView) findViewById(R.id.totals_subtotal_amount);
        taxRow = findViewById(R.id.totals_tax_row);
        taxAmount = (TextView) findViewById(R.id.totals_tax_amount);
        promoRow = findViewById(R.id.totals_promo_row);
        promoAmount = (TextView) findViewById(R.id.totals_promo_amount);
        accountCreditRow = findViewById(R.id.totals_account_credit_row);
        accountCreditAmount = (TextView) findViewById(R.id.totals_account_credit_amount);
        giftCardRow = findViewById(R.id.totals_gift_card_row);
        giftCardAmount = (TextView) findViewById(R.id.totals_gift_card_amount);
        todaysTotalLabel = (TextView) findViewById(R.id.totals_todays_total_label);
        todaysTotalAmount = (TextView) findViewById(R.id.totals_todays_total_amount);
    }

    public void setTotals(BigDecimal amountDue, BigDecimal subtotal, BigDecimal tax, BigDecimal promoCredits,
                          BigDecimal accountCredits, BigDecimal giftCardCredits, PaymentConfiguration configuration) {
        subtotalAmount.setText(currencyFormat.format(orZero(subtotal)));
        // The tax row hides only when a configuration is present and says prices include tax; with
        // no configuration it stays visible. Its amount is set either way.
        taxRow.setVisibility(configuration != null && configuration.isTaxInclusivePricing() ? GONE : VISIBLE);
        taxAmount.setText(currencyFormat.format(orZero(tax)));
        setCredit(promoRow, promoAmount, promoCredits);
        setCredit(accountCreditRow, accountCreditAmount, accountCredits);
        setCredit(giftCardRow, giftCardAmount, giftCardCredits);
        // Today's total comes from amountDue, passed in separately rather than worked out here
        // from the other figures.
        todaysTotalAmount.setText(currencyFormat.format(orZero(amountDue)));
    }

    /**
     * Shows an info icon after today's total, whose label then opens an explanation.
     */
    public void setInfoIcon(boolean show) {
        // The icon is drawn in the primaryAction color at the label's text size in pixels, so it
        // matches the text height. Passing false sets null, which removes any icon shown before.
        IconDrawable icon = show ? new IconDrawable(getContext(), FontAwesomeIcons.fa_info_circle)
                .color(ContextCompat.getColor(getContext(), R.color.primaryAction))
                .sizePx((int) todaysTotalLabel.getTextSize()) : null;
        // The icon goes in the relative end slot: right of the text in left-to-right layouts, left
        // of it in right-to-left ones.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(todaysTotalLabel, null, null, icon, null);
    }

    public TextView getTodaysTotalLabel() {
        return todaysTotalLabel;
    }

    private void setCredit(View row, TextView amountView, BigDecimal credit) {
        // compareTo ignores scale, so 0 and 0.00 both count as zero. A zero, negative or null
        // credit hides the row and leaves its old text untouched. A credit of 5.00 shows the row,
        // with the formatted amount placed into applied_amount_format.
        boolean applied = credit != null && credit.compareTo(BigDecimal.ZERO) > 0;
        row.setVisibility(applied ? VISIBLE : GONE);
        if (applied) {
            amountView.setText(getContext().getString(R.string.applied_amount_format, currencyFormat.format(credit)));
        }
    }

    private static BigDecimal orZero(BigDecimal amount) {
        return amount != null ? amount : BigDecimal.ZERO;
    }
}
