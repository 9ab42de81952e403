/*
 * Copies the accepted card type names from a PaymentConfiguration into the arguments. On view
 * creation each name becomes an icon through CardUtils and PaymentUtils, and the row of icons is
 * installed as the dialog's custom view.
 */
package com.weldaza.fma.views.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.views.dialog.MaterialDialog;
import com.galrelor.connect.utils.PaymentUtils;

/**
 * A material dialog that shows the icons of the card types the studio accepts.
 */
public class CreditCardTypesFragment extends MaterialDialog<CreditCardTypesFragment> {
    private static final String ARG_CARD_TYPES = "CreditCardTypesFragment.ARG_CARD_TYPES";

    public static CreditCardTypesFragment newInstance(PaymentConfiguration configuration) {
        CreditCardTypesFragment fragment = new CreditCardTypesFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_CARD_TYPES, configuration.getAcceptedCardTypes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LinearLayout cardIcons = new LinearLayout(getContext());
        cardIcons.setOrientation(LinearLayout.HORIZONTAL);
        cardIcons.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts eight density-independent pixels to screen pixels, truncated. At density 2.0
        // each icon gets 16 px of padding on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        String[] cardTypes = getArguments().getStringArray(ARG_CARD_TYPES);
        // A configuration with no types leaves an empty row instead of failing.
        if (cardTypes != null) {
            for (String cardType : cardTypes) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(PaymentUtils.getCardIcon(CardUtils.brandToCardType(cardType), getContext(), false, true));
                // The raw type name also serves as the accessibility label.
                icon.setContentDescription(cardType);
                icon.setPadding(padding, padding, padding, padding);
                cardIcons.addView(icon);
            }
        }
        setCustomView(cardIcons);
        super.onViewCreated(view, savedInstanceState);
    }
}
