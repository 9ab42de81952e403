/*
 * Lists a customer's usable payment methods followed by one add-card row. setPaymentMethods keeps
 * only gift cards, account credit, credit cards and exchange cards, sorting them by view type so
 * gift cards come first, then account credit, then cards. getItemViewType maps each position to
 * that type, the extra last position becoming the add-card row, and onCreateViewHolder picks a
 * holder from it. Each holder's bind wires its own click listeners, so card taps reach
 * CardSelectListener and taps on the add row or its info icon reach CardActionListener.
 */
package com.weldaza.fma.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.IconDrawables;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.PaymentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentMethodAdapter extends  RecyclerView.Adapter<PaymentMethodAdapter.PaymentViewHolder> {

    /**
     * View type values double as the sort order in setPaymentMethods; 0 marks an unsupported
     * method and 4 is used for the trailing add-card row.
     */
    private static final int CREDIT_CARD_TYPE = 3;
    private static final int HEADER_TYPE = 1;
    private static final int HEADER_ACCOUNT = 2;

    /**
     * Filtered and sorted list built by setPaymentMethods; its size plus one is the item count.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    private final CardSelectListener cardSelectListener;
    private final CardActionListener actionListener;

    public PaymentMethodAdapter(PaymentConfiguration paymentConfig, CardSelectListener cardSelectListener, CardActionListener actionListener) {
        setPaymentMethods(paymentConfig.getPaymentMethods());
        this.cardSelectListener = cardSelectListener;
        this.actionListener = actionListener;
    }

    /**
     * The index is taken before removal so the notification names the row the method occupied.
     */
    public void removePaymentMethod(PaymentMethod method) {
        int position = this.paymentMethods.indexOf(method);
        this.paymentMethods.remove(method);
        this.notifyItemRemoved(position);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Gift-card and account types share the header layout. Any other type, which here means
        // the trailing 4, gets the add-card row.
        if (viewType == CREDIT_CARD_TYPE) {
            View view = inflater.inflate(R.layout.view_available_credit_card, parent, false);
            return new CreditCardViewHolder(view, cardSelectListener);
        } else if(viewType == PaymentMethodAdapter.HEADER_TYPE) {
            return new HeaderViewHolder(inflater.inflate(R.layout.view_simple_header_subtext, parent, false));
        } else if(viewType == PaymentMethodAdapter.HEADER_ACCOUNT) {
            return new HeaderViewHolder(inflater.inflate(R.layout.view_simple_header_subtext, parent, false));
        } else {
            View view = inflater.inflate(R.layout.view_add_card_list_row, parent, false);
            return new AddCardViewHolder(view, actionListener);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The position one past the list is the add-card row.
        if(position == paymentMethods.size()) {
            return 4;
        }
        PaymentMethod method = paymentMethods.get(position);
        return getPaymentType(method);
    }

    private int getPaymentType(PaymentMethod method) {
        // The gift-card check comes first, so a method flagged as both gift card and account is
        // shown as a gift card.
        if(method.isGiftCard()) {
            return HEADER_TYPE;
        }
        if(method.isAccount()) {
            return HEADER_ACCOUNT;
        }
        else if(method.isCreditCard() || method.isExchangeCard()) {
            return CREDIT_CARD_TYPE;
        } else {
            return 0;//don't show
        }
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        // The add-card row is bound with null, and its holder never reads the method.
        PaymentMethod method = position >= paymentMethods.size() ? null : paymentMethods.get(position);
        holder.bind(method);

    }

    @Override
    public int getItemCount() {
        // One extra row for the add-card entry, so an empty list still shows it.
        return paymentMethods.size() + 1;
    }

    /**
     * Drops any method whose type is 0. The comparator subtracts types that stay between 1 and 3,
     * so it can't overflow, and Collections.sort is stable, so methods of the same type keep their
     * given order; for example [card, gift, account] becomes [gift, account, card].
     */
    public void setPaymentMethods(List<PaymentMethod> methods) {
        ArrayList<PaymentMethod> supportedTypes  = new ArrayList<>();
        for (PaymentMethod method : methods) {
            if(getPaymentType(method) > 0) {
                supportedTypes.add(method);
            }
        }
        Collections.sort(supportedTypes, new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod o1, PaymentMethod o2) {
                return getPaymentType(o1) - getPaymentType(o2);
            }
        });
        this.paymentMethods = supportedTypes;
    }

    private static class CreditCardViewHolder extends PaymentViewHolder {

        private final TextView ccNumberText;
        private final ImageView ccIcon;
        private final View expiredView;
        private CardSelectListener cardSelectListener;

        CreditCardViewHolder(View itemView) {
            super(itemView);
            ccNumberText = (TextView) itemView.findViewById(R.id.cc_number);
            ccIcon = (ImageView) itemView.findViewById(R.id.cc_icon);
            expiredView = itemView.findViewById(R.id.text_expired);
        }

        CreditCardViewHolder(View itemView, CardSelectListener cardSelectListener) {
            this(itemView);
            this.cardSelectListener = cardSelectListener;
        }

        @Override
        public View bind(final PaymentMethod method) {
            // Shows only the last four digits, takes the brand icon from PaymentUtils and marks
            // expired cards. The click listener is replaced on each bind, so it always holds the
            // current row's method.
            ccNumberText.setText(method.getCardLastFour());
            ccIcon.setImageDrawable(PaymentUtils.getCardDrawable(PaymentUtils.getCardIconResId(method), ccIcon.getContext()));
            expiredView.setVisibility(method.isExpired() ? View.VISIBLE : View.GONE);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cardSelectListener != null) {
                        cardSelectListener.onMethodSelected(method);
                    }
                }
            });
            return rowView;
        }
    }

    private static class HeaderViewHolder extends PaymentViewHolder {

        private final TextView headerText;
        private final TextView subtextText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.header);
            subtextText = (TextView) itemView.findViewById(R.id.subtext);
        }

        @Override
        View bind(PaymentMethod method) {


            // Gift cards show their external id in the label and account credit a fixed label; the
            // balance line is filled for both.
            if(method.isGiftCard()) {
                headerText.setText(rowView.getContext().getString(R.string.gift_card_label_with_number, method.getExternalId()));
            }else if(method.isAccount()){
                headerText.setText(rowView.getContext().getString(R.string.account_credit_label));
            }

            // The balance is formatted with the currency format from PaymentUtils.
            String cleanBalance = PaymentUtils.getCurrencyFormat().format(method.getBalance());
            subtextText.setText(rowView.getContext().getString(R.string.balance, cleanBalance));
            return rowView;
        }
    }

    private static class AddCardViewHolder extends PaymentViewHolder {

        private final ImageView infoIcon;
        private CardActionListener actionListener;

        AddCardViewHolder(View itemView) {
            super(itemView);
            infoIcon = (ImageView) itemView.findViewById(R.id.info_icon);
            // The info icon is tinted once when the holder is created, not on every bind.
            infoIcon.setImageDrawable(IconDrawables.getTintedResource(itemView.getContext(), R.drawable.ic_mb_info_24dp_green, R.color.primaryAction));
        }

        AddCardViewHolder(View itemView, CardActionListener actionListener) {
            this(itemView);
            this.actionListener = actionListener;
        }

        @Override
        View bind(PaymentMethod method) {
            // A tap anywhere on the row starts adding a card, while the info icon triggers its own
            // action; both check for a listener first.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAddCardClick();
                    }
                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onInfoClick();
                    }
                }
            });
            return rowView;
        }
    }

    /**
     * Base for every row holder; rowView is the inflated row, which bind returns and uses to
     * attach click listeners.
     */
    abstract static class  PaymentViewHolder extends RecyclerView.ViewHolder{
        PaymentViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
        }

        abstract View bind(PaymentMethod method);

        final View rowView;
    }

    public interface CardActionListener {
        void onAddCardClick();
        void onInfoClick();
    }

    public interface CardSelectListener {
        void onMethodSelected(PaymentMethod paymentMethod);
    }

}
