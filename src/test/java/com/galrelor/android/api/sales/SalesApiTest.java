/*
 * Exercises the sales calls end to end. Each test signs in afresh, then drives catalog reads, cart
 * building, discounts, payments and checkout through SalesApi and PaymentUtils, and call turns
 * each ok/fail callback pair into a returned value. Counts, names, prices and indexes in the
 * assertions come from the studio data that StandIns serves. The helpers cartWith, pay and
 * checkout share the site id and follow the app's order: abandon the old cart, add to a new one,
 * apply payments, check out, then read the cart until its state settles.
 */
package com.galrelor.android.api.sales;

import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.AddPackageToCartRequest;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.api.sales.model.pos.ConsumerCheckoutRequest;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.ODataOrderBy;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartAbandonReason;
import com.galrelor.android.api.sales.model.pos.cart.CartState;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.odata.FilterGrouping;
import com.galrelor.android.api.sales.model.pos.odata.FilterPair;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.android.util.api.model.token.BaseToken;
import com.galrelor.connect.utils.PaymentUtils;
import com.weldaza.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

import static com.weldaza.stubs.AppCalls.call;
import static com.weldaza.stubs.AppCalls.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's Sales and Payments calls (SalesApi, PaymentUtils) against the stand-ins, signed in as a client of stubs/studio.json. */
@RunWith(RobolectricTestRunner.class)
public class SalesApiTest {
    /**
     * Site id passed to every sales call; the catalog, cart and payment data asserted below belong
     * to this site.
     */
    private static final int SITE = 5730;
    /**
     * Gift card number looked up with getPaymentMethod; the checkout test pays with it and reads
     * its balance after the finalized order.
     */
    private static final String GIFT_CARD = "6035710000001234";
    private BaseToken token;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        // Tests change carts, card balances and stored cards, so reset runs before each one.
        StandIns.reset();
        // Password grant against the token endpoint. The JSON reply is read into a BaseToken, and
        // the raw SOAP call in the checkout test also sends its access token.
        token = GsonHelper.fromJson(StandIns.call("auth/issue/oauth2/token", null,
                "{\"grant_type\":\"password\",\"username\":\"oliviahart\",\"password\":\"Pointe2024\"}"), BaseToken.class);
        token.timeStamp();
        // setToken is static on SalesApi, so every call below runs as this signed-in client.
        SalesApi.setToken(token);
    }

    @Test
    public void catalogFeedsAreReadOnceReady() {
        ODataFilters category = new ODataFilters();
        // Pairs on different fields both stay in the filter; addOrSet replaces a pair only when it
        // is on the same field, as SalesEndpointsTest shows.
        category.addOrSet(new FilterPair("ServiceCategoryId", ODataFilters.FilterType.EQ, 1));
        category.addOrSet(new FilterPair("UsedAtLocationId", ODataFilters.FilterType.EQ, 1));
        // Ordered by Price with the flag true, from offset 0, taking up to 50. The indexes
        // asserted below depend on that order: item 0 is a pass, item 1 a package and item 3 sells
        // at 26.00.
        CatalogFeedResponse feed = (CatalogFeedResponse) call((ok, fail) -> SalesApi.loadCatalogFeed(SITE, category,
                new ODataOrderBy().add("Price", true), 0, 50, ok, fail));
        assertEquals(4, feed.getCount());
        assertEquals("10 Class Pass", feed.getItems()[0].getItem().getName());
        assertEquals("Monthly Ballet Membership", feed.getItems()[1].getPackage().getName());
        // setScale(2) lets the comparison hold whatever scale the price was parsed with, because
        // BigDecimal.equals also compares scale: 26 becomes 26.00.
        assertEquals(new BigDecimal("26.00"), feed.getItems()[3].getItem().getSalePrice().setScale(2));

        ODataFilters contracts = new ODataFilters();
        // A grouping joins its pairs with AND, so only packages that also have a contract match.
        contracts.addOrSet(new FilterGrouping(ODataFilters.Operator.AND)
                .add(new FilterPair("ItemType", ODataFilters.FilterType.EQ, "Package"))
                .add(new FilterPair("HasContract", ODataFilters.FilterType.EQ, true)));
        CatalogPackage monthly = ((CatalogFeedResponse) call((ok, fail) -> SalesApi.loadCatalogFeed(SITE, contracts, null, 0, 50, ok, fail)))
                .getItems()[0].getPackage();
        assertTrue(monthly.isContract());
        assertEquals(10, monthly.getItems()[0].getSessionCount());

        // a workshop's feed: pending when first read
        CatalogFeedReference reference = (CatalogFeedReference) call((ok, fail) ->
                SalesApi.getCatalogFeedReferenceByCategory(SITE, 51, CServiceCategoryType.Enrollment, ok, fail));
        // The first read of the referenced feed reports requestPending and the second returns its
        // items. A feed reached by reference must be read again until it is no longer pending.
        assertTrue(((CatalogFeedResponse) call((ok, fail) -> SalesApi.getCatalogFeedResponse(SITE, reference.getCatalogFeedId(), 0, 50, ok, fail))).requestPending());
        feed = (CatalogFeedResponse) call((ok, fail) -> SalesApi.getCatalogFeedResponse(SITE, reference.getCatalogFeedId(), 0, 50, ok, fail));
        assertEquals("Nutcracker Workshop", feed.getItems()[0].getItem().getName());
    }

    @Test
    public void checkoutFinalizesOnlyWhenThePaymentsCoverTheTotal() throws Exception {
        // The gift card is found by its number, and card is the first method in the client's
        // payment configuration.
        PaymentMethod giftCard = (PaymentMethod) call((ok, fail) -> SalesApi.getPaymentMethod(GIFT_CARD, SITE, ok, fail));
        PaymentMethod card = ((PaymentConfiguration) call((ok, fail) -> PaymentUtils.getPaymentConfiguration(SITE, ok, fail))).getPaymentMethods().get(0);

        cartWith("1001", null);
        // The code WINTER99 is refused with 400. spring10 is then applied and brings the total of
        // product 1001 to 23.40.
        assertEquals(400, status(call((ok, fail) -> SalesApi.applyCartDiscount(SITE, "WINTER99", ok, fail))));
        call((ok, fail) -> SalesApi.applyCartDiscount(SITE, "spring10", ok, fail));
        Cart cart = (Cart) call((ok, fail) -> SalesApi.getCart(SITE, ok, fail));
        assertEquals(new BigDecimal("23.40"), cart.getTotals().getTotal());
        // Paying 60.00 from the gift card is refused. Paying 20.00 is accepted even though it is
        // below the 23.40 total, so the shortfall only shows at checkout, which ends in
        // OrderProcessingFailed.
        assertFalse(pay(Map.of(giftCard, new BigDecimal("60.00"))));
        assertTrue(pay(Map.of(giftCard, new BigDecimal("20.00"))));
        assertEquals(CartState.OrderProcessingFailed, checkout());

        // The discount was applied to the cart that is abandoned here. In this new cart, gift card
        // 20.00 plus card 6.00 is accepted and checkout reaches Finalized.
        cartWith("1001", null);
        assertTrue(pay(Map.of(giftCard, new BigDecimal("20.00"), card, new BigDecimal("6.00"))));
        assertEquals(CartState.Finalized, checkout());
        // After the finalized order the gift card's balance reads 30.00.
        assertEquals(new BigDecimal("30.00"), ((PaymentMethod) call((ok, fail) -> SalesApi.getPaymentMethod(GIFT_CARD, SITE, ok, fail))).getBalance());
        // The purchase is checked on the client's active services, read with a raw SOAP request
        // that carries the same access token.
        String services = StandIns.call("soap/0_5/ClientService.asmx", token.getAccessToken(), "<soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetClientServices><Request><ShowActiveOnly>true</ShowActiveOnly>"
                + "</Request></GetClientServices></soap:Body></soap:Envelope>");
        assertTrue(services, services.contains("<Name>Casual Adult Class</Name>"));

        // a contract: paid by a stored card
        cart = cartWith(null, ((CatalogFeedResponse) call((ok, fail) -> SalesApi.loadCatalogFeed(SITE, new ODataFilters(), null, 0, 50, ok, fail)))
                .getItems()[5].getPackage());
        // getCartPackage finds the package in the cart, index 5 of the unfiltered feed. Its
        // contract is set to be paid by the stored card and sent back with updateCartPackage
        // before the signature upload, payment and checkout.
        CartPackage contract = PaymentUtils.getCartPackage(cart);
        contract.setContractPaymentMethod(card);
        call((ok, fail) -> SalesApi.updateCartPackage(SITE, contract, ok, fail));
        assertEquals("", call((ok, fail) -> SalesApi.uploadContractSignature(SITE, "9001", new byte[]{1, 2}, ok, fail)));
        assertTrue(pay(Map.of(card, new BigDecimal("199.00"))));
        assertEquals(CartState.Finalized, checkout());
    }

    @Test
    public void storedCardsMustBeValid() {
        assertEquals(404, status(call((ok, fail) -> SalesApi.getPaymentMethod("6035710000009999", SITE, ok, fail))));
        // Two card numbers that differ only in their last digit: this one is refused with 400, and
        // the one added further down is accepted.
        assertEquals(400, status(call((ok, fail) -> SalesApi.addCreditCardPayment(SITE,
                new ConnectCreditCardPaymentAddRequest("5555555555554445", "Olivia Hart", "12", "2031", "123", "4101"), ok, fail))));
        // A number that is otherwise valid but has an expiry of 01/2020 is also refused with 400.
        assertEquals(400, status(call((ok, fail) -> SalesApi.addCreditCardPayment(SITE,
                new ConnectCreditCardPaymentAddRequest("5555555555554444", "Olivia Hart", "01", "2020", "123", "4101"), ok, fail))));
        // A number with spaces and a two-digit year is accepted, and the returned method carries a
        // card type.
        PaymentMethod added = (PaymentMethod) call((ok, fail) -> SalesApi.addCreditCardPayment(SITE,
                new ConnectCreditCardPaymentAddRequest("5555 5555 5555 4444", "Olivia Hart", "12", "31", "123", "4101"), ok, fail));
        assertEquals("MasterCard", added.getCardType());
        PaymentConfiguration configuration = (PaymentConfiguration) call((ok, fail) -> PaymentUtils.getPaymentConfiguration(SITE, ok, fail));
        // The configuration now lists 2 methods: the card it already had and the one just added.
        // Cards from other tests are absent because signIn resets.
        assertEquals(2, configuration.getPaymentMethods().size());
        assertEquals(0, PaymentUtils.getAcceptanceStatus(configuration, added));
    }

    /** A new cart (the last one abandoned) with a catalog item by its product id, or a package. */
    private static Cart cartWith(String productId, CatalogPackage catalogPackage) {
        // The current cart is abandoned first, so the item or package below goes into a new cart
        // without what earlier steps added to the old one.
        call((ok, fail) -> SalesApi.abandonCart(SITE, new CartAbandonReason(), ok, fail));
        // A non-null productId wins and must parse as an int. catalogPackage is used only when
        // productId is null.
        if (productId != null) {
            call((ok, fail) -> SalesApi.addCartItemById(SITE, Integer.parseInt(productId), ok, fail));
        } else {
            AddPackageToCartRequest request = new AddPackageToCartRequest();
            request.setCatalogPackage(catalogPackage);
            call((ok, fail) -> SalesApi.addPackageToCart(SITE, request, ok, fail));
        }
        // The cart is read back after the add, so callers get the server's totals and state.
        return (Cart) call((ok, fail) -> SalesApi.getCart(SITE, ok, fail));
    }

    /** Makes the payments of the cart these, as the checkout screen does. */
    private static boolean pay(Map<PaymentMethod, BigDecimal> payments) {
        // Payments are applied to the cart as it currently is on the server, read fresh on each
        // call.
        Cart cart = (Cart) call((ok, fail) -> SalesApi.getCart(SITE, ok, fail));
        // applyPayments reports through a TaskCallback. Only onSuccess is forwarded to ok, so the
        // returned Boolean is the value passed on success.
        return (Boolean) call((ok, fail) -> PaymentUtils.applyPayments(cart, payments, SITE, new TaskCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ok.onResponse(result);
            }
        }));
    }

    /** Checks out and reads the cart until it is no longer locked, as CartCheckoutPresenter does. */
    private static CartState checkout() {
        // checkout only starts processing; the end state comes from reading the cart afterwards.
        call((ok, fail) -> SalesApi.checkout(SITE, new ConsumerCheckoutRequest(1), ok, fail));
        CartState state;
        // Locked and OrderCreated mean processing is still running. Any other state, success or
        // failure, ends the loop, and the cart is read again with no pause.
        do {
            state = ((Cart) call((ok, fail) -> SalesApi.getCart(SITE, ok, fail))).getState();
        } while (state == CartState.Locked || state == CartState.OrderCreated);
        return state;
    }
}
