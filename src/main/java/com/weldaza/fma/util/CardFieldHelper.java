/*
 * Sets up card number entry: formatCardNumber attaches a watcher that regroups the digits after
 * each edit, and setCardIcon draws a brand icon, sized from the field's text, beside it.
 */
package com.weldaza.fma.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

/**
 * Card number input: digits in groups of four, and the card brand's icon.
 */
public class CardFieldHelper {

    /**
     * Keeps the field's digits in groups of four, separated by spaces.
     */
    public static void formatCardNumber(final EditText field) {
        field.addTextChangedListener(new TextWatcher() {
            // True while this watcher is rewriting the text, because its own replace call fires
            // afterTextChanged again before returning.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The nested call made by the replace below ends here, so the text is rewritten
                // once per edit instead of looping.
                if (formatting) {
                    return;
                }
                formatting = true;
                // Dropping every non-digit and regrouping from scratch handles typing, deleting
                // and pasting alike; "4111-11112" becomes "4111 1111 2".
                String digits = s.toString().replaceAll("[^0-9]", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(digits.charAt(i));
                }
                // Text that is already grouped is left untouched, so no extra change event is
                // fired.
                if (!grouped.toString().equals(s.toString())) {
                    s.replace(0, s.length(), grouped);
                }
                formatting = false;
            }
        });
    }

    /**
     * Shows the icon of the card type (CardUtils.brandToCardType) at the gravity's side of the text.
     */
    public static void setCardIcon(TextView view, int cardType, int gravity) {
        FontAwesomeIcons icon;
        // Any type number besides 1 to 4, including 0, gets the generic card icon.
        switch (cardType) {
            case 1:
                icon = FontAwesomeIcons.fa_cc_visa;
                break;
            case 2:
                icon = FontAwesomeIcons.fa_cc_amex;
                break;
            case 3:
                icon = FontAwesomeIcons.fa_cc_mastercard;
                break;
            case 4:
                icon = FontAwesomeIcons.fa_cc_discover;
                break;
            default:
                icon = FontAwesomeIcons.fa_credit_card;
                break;
        }
        // The icon takes the text's color and is half again the text size, so 16px text gives a
        // 24px icon.
        IconDrawable drawable = new IconDrawable(view.getContext(), icon).color(view.getCurrentTextColor()).sizePx((int) (view.getTextSize() * 1.5f));
        // Only END or RIGHT puts the icon in the end slot; every other gravity, LEFT included,
        // puts it at the start.
        if (gravity == Gravity.END || gravity == Gravity.RIGHT) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        } else {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        }
    }
}
