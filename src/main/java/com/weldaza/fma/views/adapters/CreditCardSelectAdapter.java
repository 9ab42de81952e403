/*
 * Lists the credit-card payment methods of a payment state as radio rows and writes the chosen
 * card's amount into the state's consumption map. bindConfiguration filters and sorts the cards
 * and restores an earlier selection. onBindViewHolder reads each card's amount from the map and
 * its acceptance status, and the view holder turns these into the radio, label, amount and expired
 * views. Checking a row calls back into the adapter, which updates the map, refreshes the old and
 * new rows, then tells the outer SelectionListener. A row is drawn checked when the map returns a
 * non-null amount for its card.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.PosConsumptionMap;
import com.weldaza.fma.util.PosPaymentState;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.PaymentUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

public class CreditCardSelectAdapter extends RecyclerView.Adapter<CreditCardSelectAdapter.CreditCardSelectViewHolder>{

    private List<PaymentMethod> paymentMethods;
    private PaymentConfiguration configuration;
    private CreditCardSelectViewHolder.MethodCheckListener selectionListener;
    private PosConsumptionMap selectionManager;
    /**
     * Index into paymentMethods of the checked row, or -1 for none; used to refresh the previously
     * checked row when another is picked, since the rows' radio buttons are not grouped by any
     * view.
     */
    private int selectedPosition;
    private PaymentMethod selectedMethod;
    /**
     * Amount given to a card when it is checked.
     */
    private BigDecimal amount;

    /**
     * Creates an adapter bound to the consumption map of the given payment state.
     * @throws NullPointerException if paymentState is null.
     */
    public CreditCardSelectAdapter(@NonNull PosPaymentState paymentState, @NonNull BigDecimal amountToConsume, final SelectionListener listener) {
        this.amount = amountToConsume;
        selectedPosition = -1;
        bindConfiguration(paymentState);

        selectionListener = new CreditCardSelectViewHolder.MethodCheckListener() {
            @Override
            public void onMethodChecked(PaymentMethod method, int position, boolean isChecked) {
                if (isChecked) {
                    selectedMethod = method;
                    // A null amount falls back to zero, so the map always receives a value.
                    BigDecimal amount = CreditCardSelectAdapter.this.amount == null ? BigDecimal.ZERO : CreditCardSelectAdapter.this.amount;
                    selectionManager.setAmount(selectedMethod, amount);
                    // Refresh the previously checked row so it rebinds from the map.
                    if(selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    notifyItemChanged(position);
                } else {
                    // Removing the card from the map makes its amount null on rebind, which draws
                    // the row unchecked.
                    selectedMethod = null;
                    selectionManager.removeMethod(method);
                    notifyItemChanged(position);
                    selectedPosition = -1;
                }
                // Runs after the map and rows are updated; listener is dereferenced without a null
                // check, so it must be non-null.
                listener.onSelectionChanged(isChecked, method);
            }
        };
    }

    /**
     * Rereads the map, configuration and card list but does not notify the adapter, so a caller
     * using it after the list is shown must refresh the views itself.
     */
    public void bindConfiguration(PosPaymentState paymentState) {
        this.selectionManager = paymentState.getConsumptionMap();
        this.configuration = paymentState.getPaymentConfiguration();
        List<PaymentMethod> paymentMethods = PaymentUtils.filterByType(paymentState.getPaymentMethods(), "CreditCard");
        Collections.sort(paymentMethods, PaymentUtils.getPaymentMethodComparator(paymentState.getPaymentConfiguration()));
        this.paymentMethods = paymentMethods;

        //see if we have a card selected
        List<PaymentMethod> allocated = PaymentUtils.filterByType(paymentState.getConsumptionMap().getPaymentMethods(), "CreditCard");
        // Only the first allocated card is restored; indexOf gives -1 if that card is not in the
        // filtered list. When nothing is allocated, the earlier selection fields are kept.
        if(!allocated.isEmpty()) {
            selectedPosition = this.paymentMethods.indexOf(allocated.get(0));
            selectedMethod = allocated.get(0);
        }
    }

    /**
     * Affects only cards checked after this call; the refreshed row still reads its amount from
     * the map.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public CreditCardSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_select_cc_row, parent, false);
        return new CreditCardSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditCardSelectViewHolder holder, int position) {
        PaymentMethod method = paymentMethods.get(position);
        // The map's amount decides the checked state in bindCard, so rows stay correct when
        // recycled.
        BigDecimal methodAmount = selectionManager.getMethodAmount(method);
        int acceptedForTransaction = PaymentUtils.getAcceptanceStatus(configuration, method);
        holder.bindCard(method, methodAmount, acceptedForTransaction, selectionListener);
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    public static class CreditCardSelectViewHolder extends RecyclerView.ViewHolder {
        TextView creditCardText;
        TextView amountText;
        RadioButton radioButton;
        /**
         * Shared by every holder and reassigned in each constructor.
         */
        static NumberFormat currencyFormat = PaymentUtils.getCurrencyFormat();
        private final View expiredView;

        public CreditCardSelectViewHolder(View itemView) {
            super(itemView);
            currencyFormat = PaymentUtils.getCurrencyFormat();
            radioButton = (RadioButton) itemView.findViewById(R.id.radiobutton);
            creditCardText = (TextView) itemView.findViewById(R.id.text_credit_card);
            amountText = (TextView) itemView.findViewById(R.id.text_card_amount);
            expiredView = itemView.findViewById(R.id.text_expired);
        }

        private void bindCard(final PaymentMethod method, final BigDecimal amount, int acceptanceStatus, final MethodCheckListener listener) {
            // Only status 0 makes a row selectable; any other value disables both the row and its
            // radio.
            final boolean isSelectable = acceptanceStatus == 0;
            setSelectable(isSelectable);
            bindRadio(amount != null, acceptanceStatus, method, amount, listener);
            bindCardLabel(method, isSelectable);
            expiredView.setVisibility(method.isExpired() ? View.VISIBLE : View.GONE);
        }

        private void setSelectable(boolean isSelectable) {
            radioButton.setEnabled(isSelectable);
            itemView.setEnabled(isSelectable);
            // Tapping a selectable row toggles its radio, which fires the checked listener set in
            // bindRadio; disabled rows get no click listener.
            View.OnClickListener clickListener = !isSelectable ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton.toggle();
                }
            };
            itemView.setOnClickListener(clickListener);
        }

        private void bindRadio(boolean isChecked, final int acceptanceStatus, final PaymentMethod method, final BigDecimal amount, final MethodCheckListener checkListener) {
            // The old listener is cleared before setChecked so that restoring a recycled row's
            // state does not fire a callback back into the adapter.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(isChecked);
            CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bindAmount(isChecked, acceptanceStatus, amount);
                    if(checkListener != null) {
                        // getAdapterPosition is read when the event fires rather than at bind
                        // time, so the position stays current if rows have moved.
                        checkListener.onMethodChecked(method, getAdapterPosition(), isChecked);
                    }
                }
            };
            radioButton.setOnCheckedChangeListener(checkedChangeListener);
            bindAmount(isChecked, acceptanceStatus, amount);
        }

        private void bindAmount(boolean isChecked, int acceptanceStatus, BigDecimal amount) {
            Context context = amountText.getContext();
            // Status 3 shows the not-accepted message in the smaller subtext size; every other
            // status shows the amount in the header size.
            int textId = acceptanceStatus == 3 ? R.string.pos_card_not_accepted : 0;
            Resources resources = context.getResources();
            int textSize = resources.getDimensionPixelSize(textId != 0 ? R.dimen.subtext_font_size : R.dimen.header_font_size);
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if(textId != 0) {
                amountText.setText(context.getString(textId));
            } else if (amount != null) {
                amountText.setText(currencyFormat.format(amount));
            } else {
                amountText.setText("");
            }
            // Equivalent to isChecked || textId != 0. An unchecked card with status 3 still shows
            // its message; an unchecked card with status 0 hides its amount.
            boolean showText = !(!isChecked && textId == 0);
            amountText.setVisibility(showText ? View.VISIBLE : View.GONE);
        }

        private void bindCardLabel(PaymentMethod method, boolean active) {
            int accountResId = PaymentUtils.getCardIconResId(method);
            // A card that is not selectable gets its icon in the inactive style.
            Drawable icon = PaymentUtils.getCardIcon(accountResId, creditCardText.getContext(), !active, false);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(creditCardText, icon, null, null, null);
            Context context = creditCardText.getContext();
            // The label is built only from the card's last four digits through a format string.
            String cleanLabel = context.getString(R.string.pos_card_format, method.getCardLastFour());
            creditCardText.setText(cleanLabel);
        }

        /**
         * Implemented by the adapter to receive each row's check change with its current adapter
         * position.
         */
        public interface MethodCheckListener {
            void onMethodChecked(PaymentMethod method, int position, boolean isChecked);
        }
    }

    /**
     * Told of every check and uncheck after the consumption map has been updated.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean selected, PaymentMethod method);
    }
}
