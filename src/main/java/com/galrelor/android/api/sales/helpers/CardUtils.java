package com.galrelor.android.api.sales.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.pos.cart.Cart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardUtils {

    public static BigDecimal roundToScale(@NonNull BigDecimal bigDecimal, int scale) {
        return bigDecimal.setScale(scale, RoundingMode.HALF_EVEN);
    }

    public static double toDoubleOrZero(@Nullable BigDecimal bigDecimal) {
        return bigDecimal != null ? bigDecimal.doubleValue(): 0.0d;
    }

    public static boolean isCardExpired(String expiryMonth, String expiryYear) {

        try {
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR), currentMonth = c.get(Calendar.MONTH);
            int expYear = Integer.parseInt(expiryYear);

            // expiry year is in the past
            if (currentYear > expYear) {
                return true;
            }

            return currentYear == expYear && currentMonth >= Integer.parseInt(expiryMonth);
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static List<CartPaymentItem> filterPaymentsByType(Cart cart, String type) {
        final List<CartPaymentItem> result = new ArrayList<>();
        for (CartPaymentItem p : cart.getPayments()) {
            if (p.getPaymentMethod().getType().equalsIgnoreCase(type)) {
                result.add(p);
            }
        }

        return result;
    }

    /**
     * Detects credit card type based on card number regex.
     *
     * @param cardNumber            unmasked credit card number
     * @param includeChargeExchange detect charge exchange card types
     * @return credit card type or 0 if card type cannot be detected
     */
    public static int detectCardType(String cardNumber, boolean includeChargeExchange) {
        if (cardNumber == null) {
            return 0;
        }

        if (includeChargeExchange && cardNumber.matches("^4036[0-9]{12}(?:[0-9]{3})?$")) { // Charge Exchange (Visa)
            return 5;
        } else if (cardNumber.matches("^4[0-9]{12}(?:[0-9]{3})?(?:[0-9]{2,3})?$")) { // Visa (starts with '4' and length is 13, 15, 16, 18, or 19)
            return 1;
        } else if (cardNumber.matches("^3[47][0-9]{13}$")) { // American Express (starts with '34' or '37' and length is 15)
            return 2;
        } else if (cardNumber.matches("^5[1-5][0-9]{14}$|^2(?:2(?:2[1-9]|[3-9]\\d)|[3-6]\\d\\d|7(?:[01]\\d|20))\\d{12}$")) { // MasterCard (starts with '51' - '55' or '2221' - '2720' and length is 16)
            return 3;
        } else if (cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{12}$")) { // Discover (starts with '6011' or '65' and length is 16)
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * @param cardNumber            unmasked credit card number
     * @param includeChargeExchange detect charge exchange card types
     * @return credit car brand or empty String if card type cannot be detected
     */
    public static String getCardBrand(String cardNumber, boolean includeChargeExchange) {
        final int cardType = detectCardType(cardNumber, includeChargeExchange);
        return cardTypeToBrand(cardType);
    }

    /**
     * Converts brand name from response to application's card types constants
     *
     * @param brand credit card brand name, returned by server.
     * @return credit card type constant in application, or 0 if card type is not recognized.
     */
    public static int brandToCardType(String brand) {
        if (brand == null) {
            return 0;
        }

        switch (brand) {
            case "Visa":
                return 1;
            case "AmericanExpress":
                return 2;
            case "MasterCard":
                return 3;
            case "Discover":
                return 4;
            case "Exchange":
                return 5;
            case "":
            default:
                return 0;
        }
    }

    public static String cardTypeToBrand(int cardType) {
        switch (cardType) {
            case 1:
                return "Visa";
            case 2:
                return "AmericanExpress";
            case 3:
                return "MasterCard";
            case 4:
                return "Discover";
            case 5:
                return "Exchange";
            case 0:
            default:
                return "";
        }
    }

    /**
     * Validates card re the Luhn algorithm.
     *
     * @param cardNumber the card number to validate
     * @return true if valid, false otherwise
     */
    public static boolean isValidLuhn(String cardNumber) {
        cardNumber = cardNumber.replaceAll("\\s+", ""); // remove spaces and newlines

        final String reversed = new StringBuffer(cardNumber).reverse().toString();
        int evenSum = 0;
        int oddSum = 0;

        for (int i = 0; i < reversed.length(); i++) {
            final int digit = Character.digit(reversed.charAt(i), 10);

            if (i % 2 == 0) { // even indexes, counting from 0
                evenSum += digit;
            } else { // odd indexes
                oddSum += digit * 2; // multiply digit by 2
                if (digit >= 5) {
                    oddSum -= 9;
                }
            }
        }

        return (evenSum + oddSum) % 10 == 0;
    }
}
