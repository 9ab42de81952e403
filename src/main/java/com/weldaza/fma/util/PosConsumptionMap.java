package com.weldaza.fma.util;

import android.os.Bundle;

import com.galrelor.android.api.sales.model.payments.CartPaymentItem;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.connect.utils.PaymentUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides a data object to keep track of payment methods and the amounts currently being spent
 * with them.  Also contains calculations to automatically allocate remaining balance.
 */
public class PosConsumptionMap {

    // Constants
    public static final String CLASS_NAME = "x";
    private static final String AMOUNTS_MAP_KEY = CLASS_NAME +
            ".SAVED_INSTANCE_STATE_AMOUNTS_MAP";
    private static final String TOTAL_KEY = CLASS_NAME +
            ".SAVED_INSTANCE_STATE_TOTAL";

    // Data
    private LinkedHashMap<PaymentMethod, BigDecimal> amountsByMethod = new LinkedHashMap<>();
    private BigDecimal total;

    /**
     * Instantiates a new map with the appropriate starting values.
     *
     * @param total Total amount that needs to be paid
     */
    public PosConsumptionMap(BigDecimal total) {
        this.total = total;
    }

    public PosConsumptionMap(Cart cart) {
        this(BigDecimal.ZERO);

        // Without a cart or its totals, the total stays zero and the cart's payments are ignored.
        if (cart != null && cart.getTotals() != null) {
            this.total = cart.getTotals().getTotal();

            if (cart.getPayments() != null) {
                for (CartPaymentItem cartPaymentItem : cart.getPayments()) {
                    if (cartPaymentItem != null && cartPaymentItem.getConsumption() != null) {
                        // A repeated method overwrites the earlier amount but keeps its first
                        // position in the order.
                        this.amountsByMethod.put(
                                cartPaymentItem.getPaymentMethod(),
                                cartPaymentItem.getConsumption().getAmount());
                    }
                }
            }
        }
    }

    public PosConsumptionMap(Bundle savedInstanceState) {
        this(BigDecimal.ZERO);

        if (savedInstanceState != null) {
            HashMap<PaymentMethod, BigDecimal> map =
                    (HashMap<PaymentMethod, BigDecimal>) savedInstanceState
                            .getSerializable(AMOUNTS_MAP_KEY);

            // A bundle without saved amounts restores an empty map, and the total stays zero if
            // none was saved.
            if (map == null) {
                map = new HashMap<>();
            }
            this.amountsByMethod = new LinkedHashMap<>(map);

            String savedString = savedInstanceState.getString(TOTAL_KEY);
            if (savedString != null) {
                total = new BigDecimal(savedString);
            }
        }
    }

    /**
     * Saves the amounts and the total into a bundle.
     *
     * @return Bundle holding the saved state
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (amountsByMethod != null) {
            bundle.putSerializable(AMOUNTS_MAP_KEY, amountsByMethod);
        }
        if (total != null) {
            // Stored as a string so that new BigDecimal(String) restores both value and scale.
            bundle.putString(TOTAL_KEY, total.toString());
        }

        return bundle;
    }

    public Map<PaymentMethod, BigDecimal> getAmounts() {
        // A copy, so callers cannot change the stored amounts.
        return new LinkedHashMap<>(amountsByMethod);
    }

    /**
     * @return the methods that pay an amount, with that amount
     */
    public Map<PaymentMethod, BigDecimal> getPayments() {
        Map<PaymentMethod, BigDecimal> payments = new LinkedHashMap<>();
        for (Map.Entry<PaymentMethod, BigDecimal> entry : amountsByMethod.entrySet()) {
            // Null, zero and negative amounts are left out.
            if (entry.getValue() != null && entry.getValue().compareTo(BigDecimal.ZERO) > 0) {
                payments.put(entry.getKey(), entry.getValue());
            }
        }
        return payments;
    }

    public Set<PaymentMethod> getAppliedPaymentMethods() {
        return getPayments().keySet();
    }

    public List<PaymentMethod> getSelectedPaymentMethods() {
        return getCreditCards();
    }

    /**
     * Drops the methods that pay nothing.
     */
    public void finalizePayments() {
        amountsByMethod = new LinkedHashMap<>(getPayments());
    }

    public BigDecimal getTotal() {
        return total;
    }

    public boolean isPaid() {
        boolean isPaid;

        BigDecimal amountPaid = PaymentUtils.sumAmounts(amountsByMethod, null, false);
        List<PaymentMethod> creditCards = getCreditCards();
        // Paying more than the total never counts as paid. Paying less counts only when no credit
        // card is present to take the rest.
        isPaid = (amountPaid.compareTo(total) == 0) ||
                ((amountPaid.compareTo(total) < 0) && creditCards.isEmpty());

        return isPaid;
    }

    public BigDecimal getAmount(PaymentMethod method) {
        return amountsByMethod.get(method);
    }

    public BigDecimal getMethodAmount(PaymentMethod method) {
        return getAmount(method);
    }

    public void allocateBalance(PaymentMethod method) {
        BigDecimal balance = method.getBalance();
        // With no balance the whole total is requested. setAmount then caps it and the rebalance
        // replaces it.
        balance = balance == null ? total : balance;
        setAmount(method, balance);
    }

    public void setAmount(PaymentMethod method, BigDecimal amount) {
        BigDecimal balance = method.getBalance();
        if (balance != null) {
            /*
             * a payment method with a balance can't be charged more than that balance
             */
            amount = amount.min(balance);
            putAmount(method, amount);
        } else {
            putAmount(method, amount);
        }

        /*
         * this cleans up the credit card version by putting any additional remaining
         * balance on there
         */
        rebalance(method);
    }

    /**
     * @param methods Collection to be added to the map with a zero amount
     */
    public void addMethods(Collection<PaymentMethod> methods) {
        if (methods != null) {
            for (PaymentMethod method : methods) {
                putAmount(method, BigDecimal.ZERO);
            }
            // Allocation is recomputed with no chosen method, so the first credit card takes the
            // leftover.
            rebalanceAll();
        }
    }

    /**
     * Adds a method the client just added and lets it pay as much as it can.
     */
    public void addPaymentMethod(PaymentMethod method) {
        putAmount(method, BigDecimal.ZERO);
        rebalance(method);
    }

    public void putAmount(PaymentMethod method, BigDecimal amount) {
        amountsByMethod.put(method, amount);
    }

    public void removeMethod(PaymentMethod method) {
        amountsByMethod.remove(method);
        rebalanceAll();
    }

    public void removeMethodsOfType(String cardType) {
        for (Iterator<Map.Entry<PaymentMethod, BigDecimal>> it =
                this.amountsByMethod.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PaymentMethod, BigDecimal> entry = it.next();
            // The type is compared without regard to case.
            if (entry.getKey().getType().equalsIgnoreCase(cardType)) {
                it.remove();
            }
        }

        rebalanceAll();
    }

    private LinkedHashMap<PaymentMethod, BigDecimal> removeMethodsWithBalance(
            LinkedHashMap<PaymentMethod, BigDecimal> toClean) {
        // iterator so entries can be removed while iterating
        for (Iterator<Map.Entry<PaymentMethod, BigDecimal>> it = toClean.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<PaymentMethod, BigDecimal> entry = it.next();
            if (entry.getKey().getBalance() != null) {
                it.remove();
            }
        }

        return toClean;
    }

    public void rebalanceAll() {
        rebalance(null);
    }

    public void rebalance(PaymentMethod selectedMethod) {
        this.amountsByMethod = computeAllocation(amountsByMethod, selectedMethod);
    }

    /**
     * The result is rebuilt from the keys, their order, each method's balance and the total. The
     * amounts already stored are never read. Worked example: total 100, a method with balance 30
     * and a credit card gives 30 to the method and the remaining 70 to the card.
     */
    private LinkedHashMap<PaymentMethod, BigDecimal> computeAllocation(
            LinkedHashMap<PaymentMethod, BigDecimal> amountsMap, PaymentMethod selectedMethod) {
        LinkedHashMap<PaymentMethod, BigDecimal> allocationMap = new LinkedHashMap<>();
        boolean preconditionMet = selectedMethod != null &&
                selectedMethod.isCreditCard() && !selectedMethod.isExchangeCard();
        List<PaymentMethod> creditCards = getCreditCards();

        /*
         * Choose which credit card to use for the cleanup allocation.  By default
         * it's the first one that was added to the map.
         * Otherwise if a credit card has been selected most recently then
         * use that card.
         */
        PaymentMethod ccToUse = null;
        if (!creditCards.isEmpty()) {
            ccToUse = creditCards.get(0);
        }
        // A credit card chosen by the caller takes the leftover. Otherwise the first card in
        // insertion order takes it. An exchange card never counts as chosen.
        ccToUse = (selectedMethod != null && preconditionMet) ? selectedMethod : ccToUse;

        /*
         * Get list of payment methods to distribute, first without credit cards because those
         * auto-fill, then sort by priority.  If the selected method wasn't a credit card then
         * bring it to the front so maximum balance is applied to it.
         */
        List<PaymentMethod> methodsToDistribute =
                new ArrayList<>(amountsMap.keySet());
        // The card list comes from the current map, not from the amountsMap argument. In a
        // recursive call the two can differ.
        methodsToDistribute.removeAll(creditCards);
        Collections.sort(methodsToDistribute, PaymentUtils.PaymentMethodComparator.PRIORITY);
        // A chosen method that is not a credit card goes first, so it gets as much as its balance
        // allows. It is added even if it was not in the map.
        if (selectedMethod != null && !preconditionMet) {
            methodsToDistribute.remove(selectedMethod);
            methodsToDistribute.add(0, selectedMethod);
        }

        BigDecimal remainingBalance = this.total;
        // The loop stops once nothing is left to pay. Methods it never reaches are left out of the
        // result, so they drop out of the map.
        for (Iterator<PaymentMethod> it = methodsToDistribute.iterator();
             it.hasNext() && remainingBalance.compareTo(BigDecimal.ZERO) > 0; ) {
            PaymentMethod method = it.next();
            BigDecimal balance = method.getBalance();
            // A method with no balance takes everything that is left, so methods sorted after it
            // get nothing.
            BigDecimal allocation = balance == null ? remainingBalance : balance.min(remainingBalance);
            remainingBalance = remainingBalance.subtract(allocation);

            allocationMap.put(method, allocation);
        }
        if (ccToUse != null) {
            allocationMap.put(ccToUse, remainingBalance);
        }

        if (selectedMethod != null && preconditionMet) {
            // if no credit card is left in the allocation, drop the methods with a balance,
            // put a zero amount on the selected card and allocate again
            if (filterCreditCards(allocationMap.keySet()).isEmpty()) {
                allocationMap = removeMethodsWithBalance(allocationMap);
                allocationMap.put(ccToUse, BigDecimal.ZERO);
                allocationMap = computeAllocation(allocationMap, null);
            }
        }
        return allocationMap;
    }

    public List<PaymentMethod> getCreditCards() {
        return filterCreditCards(amountsByMethod.keySet());
    }

    private List<PaymentMethod> filterCreditCards(Collection<PaymentMethod> items) {
        return PaymentUtils.filterByType(items, "CreditCard");
    }

    public Set<PaymentMethod> getPaymentMethods() {
        // A live view of the current map. Every rebalance swaps in a new map, so a view taken
        // earlier stops tracking changes.
        return amountsByMethod.keySet();
    }

    public boolean isEmpty() {
        return amountsByMethod.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PosConsumptionMap that = (PosConsumptionMap) o;

        // Map equality ignores order. BigDecimal equals is scale-sensitive, so 10.0 and 10.00 make
        // two maps unequal.
        if (amountsByMethod != null ? !amountsByMethod.equals(that.amountsByMethod) :
                that.amountsByMethod != null) return false;
        return total != null ? total.equals(that.total) : that.total == null;

    }

    @Override
    public int hashCode() {
        int result = amountsByMethod != null ? amountsByMethod.hashCode() : 0;
        result = 31 * result + (total != null ? total.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "POSConsumptionMap{" +
                "consumptionMap=" + amountsByMethod +
                ", total=" + total +
                '}';
    }
}
