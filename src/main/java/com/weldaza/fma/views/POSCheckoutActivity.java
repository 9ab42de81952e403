/*
 * Runs a point-of-sale checkout screen for one purchase: a product id, a catalog item, a catalog
 * package or a contract package, optionally tied to a class, appointment or enrollment shown in a
 * header. On resume the activity registers as listener on a CartCheckoutPresenter and starts a
 * callback chain: payment configuration is loaded, then the cart is loaded or built from the
 * intent items, and onCartLoaded either submits automatically or redraws the screen through
 * refreshCart. Every section reads from and writes to one shared PosPaymentState, whose
 * consumption map records how much each payment method covers. pendingCheckout marks a submission
 * in flight so resumes and cart reloads do not start it twice. The presenter survives
 * configuration changes as the non-configuration instance, and ownsPresenter decides whether
 * destroying the activity abandons its cart.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.CartCheckoutPresenter;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.KeyboardUtils;
import com.weldaza.fma.util.PosConsumptionMap;
import com.weldaza.fma.util.PosPaymentState;
import com.weldaza.fma.util.RequestManager;
import com.weldaza.fma.util.TintedDrawableCache;
import com.weldaza.fma.util.UiHelper;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.weldaza.fma.views.dialogs.TextInputDialogFragment;
import com.weldaza.fma.views.widgets.BookAndBuyHeader;
import com.weldaza.fma.views.widgets.MiniContractSummaryView;
import com.weldaza.fma.views.widgets.SuccessButton;
import com.weldaza.fma.views.widgets.custom.TotalsRowView;
import com.google.gson.reflect.TypeToken;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.helpers.CardUtils;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartDiscountItem;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.cart.CartItemDiscount;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.util.TaskCallback;
import com.galrelor.android.util.TaskUtils;
import com.galrelor.android.views.dialog.MaterialDialog;
import com.galrelor.connect.utils.CheckoutUtils;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ReferenceDataCache;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.dataModels.GiftCard;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements each presenter listener so the presenter's asynchronous results arrive as the on...
 * callbacks below. The RequestCallback methods receive the result of adding the intent items to
 * the cart.
 */
public class POSCheckoutActivity extends FMAActionBarActivity implements CartCheckoutPresenter.CartListener,
        CartCheckoutPresenter.CheckoutListener, CartCheckoutPresenter.PaymentConfigListener,
        CartCheckoutPresenter.PaymentMethodListener, RequestManager.RequestCallback {

    private static final String TAG = POSCheckoutActivity.class.getSimpleName();
    /**
     * Saved-state key for pendingCheckout, so a recreated activity knows a submission was already
     * started and handleResume skips reloading the cart.
     */
    private static final String UPLOADS_ONGOING_KEY = TAG + ".SAVED_INSTANCE_UPLOADS_ONGOING";

    /* Contains the cart state */
    private PosPaymentState cartState;
    /**
     * Set only when the product id extra or saved key is present. Besides adding the product to
     * the cart, it lets getItemName fall back to the first cart item's name.
     */
    @Nullable
    Long productId;
    /**
     * This and the next two fields are the optional booking objects; any one being non-null makes
     * hasBookingItem true, which shows the header and returns to the main screen with a result
     * after checkout.
     */
    @Nullable
    private ClassTypeObject classTypeObject;
    @Nullable
    private Appointment appointment;
    @Nullable
    private ClassSchedule classSchedule;
    /**
     * Parsed from JSON in restoreState; passed with productId and catalogPackage to the presenter
     * when a new cart is built.
     */
    @Nullable
    private CatalogItem catalogItem;
    @Nullable
    private CatalogPackage catalogPackage;
    /**
     * Non-null means a contract checkout: it enables the contract summary, autopay checks, the
     * contract payment method and the today's-total dialog. onCartLoaded replaces it with the
     * package found in the loaded cart.
     */
    @Nullable
    private CartPackage cartPackage;
    /**
     * Reused from the previous instance after a configuration change, otherwise created fresh in
     * onCreate; all cart, discount, payment method and checkout requests go through it.
     */
    private CartCheckoutPresenter checkoutPresenter;
    /* Whether this instance abandons the presenter's cart on destroy. Cleared once the
     * presenter is retained for a new activity instance.
     */
    private boolean ownsPresenter;
    /**
     * Set to null in onDestroy, so code that can run after destruction (dismissDialog,
     * onCheckoutError) checks for null before using it.
     */
    private DialogHelper dialogHelper;
    /**
     * Enabled and disabled by snackbarCallback; its click runs onCheckoutClicked.
     */
    private SuccessButton checkoutButton;
    /* root view to show snackbars */
    private View rootView;
    /**
     * Currency format from CheckoutUtils, used for every amount shown on the screen.
     */
    private NumberFormat numberFormat;
    private TintedDrawableCache drawableHelper;
    /**
     * Both text input dialogs are looked up by tag first, so a fragment restored after recreation
     * is reused and only gets its listener reattached.
     */
    private TextInputDialogFragment promoCodeDialog;
    private TextInputDialogFragment giftCardDialog;
    private MaterialDialog errorDialog;
    private MaterialDialog accountCreditDialog;
    private MaterialDialog giftCardConfirmDialog;
    private MaterialDialog todaysTotalDialog;
    private MaterialDialog addCardDialog;
    /**
     * Its dismissal calls submitCart, which completes the add-card flow begun in onActivityResult.
     */
    private SelfDismissDialog cardAddedDialog;

    // Dialogs
    private MaterialDialog cartFailureDialog;
    private MaterialDialog checkoutFailureDialog;

    // Views
    private BookAndBuyHeader bookAndBuyHeader;
    private TextView cartText;
    private MiniContractSummaryView contractSummary;
    private TotalsRowView totalsRow;
    private TextView addPromoCodeText;
    private RelativeLayout appliedPromoLayout;
    private TextView appliedPromoText;
    private TextView appliedPromoAmount;
    private TextView addGiftCardText;
    private RelativeLayout appliedGiftCardLayout;
    private TextView appliedGiftCardText;
    private TextView appliedGiftCardAmount;
    private RelativeLayout appliedAccountBalanceLayout;
    private TextView appliedAccountBalanceText;
    private TextView appliedAccountBalanceAmount;
    private TextView newPaymentMethodText;
    private View paymentMethodLayout;
    private TextView changePaymentMethodText;
    private TextView paymentMethodText;
    private View buyMessageView;
    /**
     * Disables the checkout button while an error snackbar is on screen and re-enables it on
     * dismissal, so checkout cannot be tapped while a discount or gift card error is being shown.
     */
    private Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            checkoutButton.setEnabled(true);
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            checkoutButton.setEnabled(false);
        }
    };
    /**
     * Default shared preferences, holding the last used contract payment method identifier read by
     * restoreContractPaymentMethod and payWithLastUsedCard.
     */
    private SharedPreferences prefs;
    private GymSessionManager siteSettings;
    private Locale locale;
    /**
     * Set only for booking checkouts in onCheckoutClicked; onCheckoutSuccess runs it instead of
     * its own default return to the main screen.
     */
    private Runnable onCheckoutSuccess;
    /**
     * True from the moment a submission starts (submitCart, applyAndCheckout, submitContract, a
     * newly added card) until refreshCart clears it; saved across recreation under
     * UPLOADS_ONGOING_KEY.
     */
    private boolean pendingCheckout;

    /**
     * Stores the three booking objects under the same keys restoreState and onSaveInstanceState
     * use. The casts pick the Parcelable overload of putExtra for the appointment and enrollment.
     */
    private static Intent putBookingExtras(@NonNull Intent intent, @Nullable ClassTypeObject classType,
                                           @Nullable Appointment appointment, @Nullable ClassSchedule enrollment) {

        intent.putExtra("ShoppingCart.ARG_CLASS", classType);
        intent.putExtra("ShoppingCart.ARG_APPOINTMENT", (Parcelable) appointment);
        intent.putExtra("ShoppingCart.ARG_ENROLLMENT", (Parcelable) enrollment);
        return intent;
    }

    /**
     * Intent for buying a product by id; the presenter turns the id into a cart item once the
     * payment configuration has loaded.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      @NonNull final Long productId,
                                      @Nullable ClassTypeObject classType,
                                      @Nullable Appointment appointment,
                                      @Nullable ClassSchedule enrollment) {
        Intent intent = new Intent(context, POSCheckoutActivity.class);
        intent.putExtra("ShoppingCart.ARG_PRODUCT_ID", productId);
        return putBookingExtras(intent, classType, appointment, enrollment);
    }

    /**
     * Intent for buying a catalog item, carried as JSON and parsed back with a TypeToken in
     * restoreState.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      @NonNull final CatalogItem catalogItem,
                                      @Nullable ClassTypeObject classType,
                                      @Nullable Appointment appointment,
                                      @Nullable ClassSchedule enrollment) {
        Intent intent = new Intent(context, POSCheckoutActivity.class);
        intent.putExtra("ShoppingCart.ARG_SERVICE", GsonHelper.toJson(catalogItem));
        return putBookingExtras(intent, classType, appointment, enrollment);
    }

    /**
     * Intent for buying a catalog package, carried as JSON like the catalog item.
     */
    public static Intent createIntent(@NonNull final Context context,
                                      @NonNull final CatalogPackage catalogPackage,
                                      @Nullable ClassTypeObject classType,
                                      @Nullable Appointment appointment,
                                      @Nullable ClassSchedule enrollment) {
        Intent intent = new Intent(context, POSCheckoutActivity.class);
        intent.putExtra("ShoppingCart.ARG_PACKAGE", GsonHelper.toJson(catalogPackage));
        return putBookingExtras(intent, classType, appointment, enrollment);
    }

    /**
     * Contract intent: only the cart package as JSON, with no booking extras, so hasBookingItem is
     * false and ownsPresenter is false for this activity.
     */
    public static Intent createContractIntent(@NonNull final Context context,
                                              @NonNull final CartPackage cartPackage) {
        Intent intent = new Intent(context, POSCheckoutActivity.class);
        intent.putExtra("ShoppingCart.ARG_CONTRACT", GsonHelper.toJson(cartPackage));

        return intent;
    }

    /**
     * Intent extras are restored first and saved state second, so values kept at save time, such
     * as the cart package taken from the loaded cart, win after recreation. cartState is rebuilt
     * from the saved bundle before any view code reads it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_checkout);

        // With no saved state this yields the state that handleResume treats as having no cart,
        // which starts the full load chain.
        cartState = PosPaymentState.fromBundle(savedInstanceState);
        numberFormat = CheckoutUtils.getCurrencyFormat();
        locale = LocationMBOSettings.getLocale(GymSessionManager.getInstance(this).getStudioLocale());
        siteSettings = GymSessionManager.getInstance(this);
        dialogHelper = new DialogHelper(this);
        drawableHelper = new TintedDrawableCache();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            restoreState(extras);
        }

        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Computed after both restores so a contract held in saved state also counts; contract
        // checkouts never abandon the presenter's cart on destroy.
        ownsPresenter = cartPackage == null;
        // retain checkout presenter if it already exists, create otherwise
        checkoutPresenter = (CartCheckoutPresenter) getLastCustomNonConfigurationInstance();
        if (checkoutPresenter == null) {
            checkoutPresenter = new CartCheckoutPresenter();
        }

        // The content root serves as the snackbar anchor.
        rootView = findViewById(android.R.id.content);

        // Support booking header
        if (hasBookingItem()) {
            bookAndBuyHeader = (BookAndBuyHeader) findViewById(R.id.view_item_header_info);
            setupHeader();
        }

        // Toolbar
        setupToolbar();
        cartText = (TextView) findViewById(R.id.text_cart);
        contractSummary = (MiniContractSummaryView) findViewById(R.id.view_contract_details_summary);
        // Runs before any cart is loaded, so the summary comes from the intent or saved items;
        // refreshCart calls it again once the cart arrives.
        updateSummary();

        // Promo Code section
        setupPromoCode();
        // Gift Card section
        setupGiftCard();
        // Account Credit section
        setupAccountBalance();

        // Payment method section
        newPaymentMethodText = (TextView) findViewById(R.id.text_new_payment_method);
        paymentMethodLayout = findViewById(R.id.layout_payment_method);
        paymentMethodText = (TextView) findViewById(R.id.text_payment_method);
        changePaymentMethodText = (TextView) findViewById(R.id.text_change_payment_method);

        totalsRow = (TotalsRowView) findViewById(R.id.view_totals_row);
        buyMessageView = findViewById(R.id.text_buy_message);

        checkoutButton = (SuccessButton) findViewById(R.id.button_checkout);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckoutClicked();
            }
        });

        // Looked up or created by tag so the dialog survives recreation; whenever it is dismissed
        // the cart is submitted with the state that now includes the new card.
        cardAddedDialog = UiHelper.getOrCreateCardAddedDialog(getSupportFragmentManager(),
                "CARD_ADDED_DIALOG_TAG", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        submitCart();
                    }
                });

        // Prepares the cart and checkout failure dialogs and their listeners so later callbacks
        // only have to show them.
        setupDialogs();
    }

    /**
     * Listeners are reattached on every resume, before handleResume, because handleResume can
     * start presenter requests whose results arrive through those callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerListeners();

        handleResume();
    }

    /**
     * The presenter is reset and the loading dialog hidden while paused; handleResume starts
     * loading again on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        checkoutPresenter.reset();
        dialogHelper.dismissProgressDialog();
    }

    /**
     * Uses the same keys as the intent extras so restoreState handles both bundles. productId is
     * only written when non-null because putLong needs a primitive. The PosPaymentState bundle is
     * read back through PosPaymentState.fromBundle in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ShoppingCart.ARG_SERVICE", GsonHelper.toJson(catalogItem));

        if(productId != null) {
            outState.putLong("ShoppingCart.ARG_PRODUCT_ID", productId);
        }

        outState.putString("ShoppingCart.ARG_PACKAGE", GsonHelper.toJson(catalogPackage));
        outState.putString("ShoppingCart.ARG_CONTRACT", GsonHelper.toJson(cartPackage));
        outState.putParcelable("ShoppingCart.ARG_CLASS", classTypeObject);
        outState.putParcelable("ShoppingCart.ARG_APPOINTMENT", appointment);
        outState.putParcelable("ShoppingCart.ARG_ENROLLMENT", classSchedule);
        Bundle posState = cartState.toBundle();
        outState.putBundle(PosPaymentState.POS_CACHE_KEY, posState);
        outState.putBoolean(UPLOADS_ONGOING_KEY, pendingCheckout);
    }

    /**
     * Abandons the cart only when this instance still owns the presenter; after
     * onRetainCustomNonConfigurationInstance the next instance keeps using the same cart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ownsPresenter) {
            checkoutPresenter.abandonCart();
        }
        dialogHelper = null;
    }

    /**
     * The home button (shown as a close icon) just finishes the activity; the super call still
     * runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 0 comes from POSSelectPaymentsActivity and 444 from AddPaymentCardActivity,
     * matching the startActivityForResult calls below. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Bundle paymentsBundle = bundle.getBundle(POSSelectPaymentsActivity.PAYMENTS_BUNDLE_KEY);
            // The selection screen returns a full payment state, which replaces the current one
            // before submitting.
            cartState = new PosPaymentState(paymentsBundle);
            submitCart();
        } else if (requestCode == 444 && resultCode == RESULT_OK) {
            // The new card comes back as JSON; if it cannot be parsed, the result is dropped and
            // nothing changes.
            String paymentMethod = data.getStringExtra("ADD_CARD_EXTRA");
            PaymentMethod method = GsonHelper.fromJson(paymentMethod, PaymentMethod.class);
            if (method != null) {
                // The card is added both to the available methods and to the consumption map so it
                // takes part in the payment.
                cartState.addPaymentMethod(method);
                cartState.getConsumptionMap().addPaymentMethod(method);

                if (cartPackage != null && CheckoutUtils.requiresContractPaymentMethod(cartState.getCart()))
                    cartPackage.setContractPaymentMethod(method);
                // Set before the resume that follows this result, so handleResume does not reload
                // the cart; submission then happens when the card-added dialog is dismissed.
                pendingCheckout = true;
                cardAddedDialog.show(getSupportFragmentManager(), "CARD_ADDED_DIALOG_TAG");
            }
        }
    }

    // Shows the loading dialog unless it is already showing
    private void dismissDialog(){
        // dialogHelper is null after onDestroy, and an already showing dialog is not shown a
        // second time.
        if(dialogHelper != null && !dialogHelper.isProgressDialogShowing()) {
            dialogHelper.showLoadingDialog();
        }
    }

    /**
     * Reads both intent extras and saved state. Every object field is reassigned from the bundle,
     * while productId keeps its earlier value when its key is absent. pendingCheckout defaults to
     * false when the key is missing, as it is in intent extras.
     */
    private void restoreState(final Bundle savedInstanceState) {
        catalogItem = (CatalogItem) GsonHelper.fromJson(savedInstanceState.getString("ShoppingCart.ARG_SERVICE"),
                new TypeToken<CatalogItem>() {
                }.getType());

        if(savedInstanceState.containsKey("ShoppingCart.ARG_PRODUCT_ID")) {
            productId = savedInstanceState.getLong("ShoppingCart.ARG_PRODUCT_ID");
        }

        catalogPackage = (CatalogPackage) GsonHelper.fromJson(savedInstanceState.getString("ShoppingCart.ARG_PACKAGE"),
                new TypeToken<CatalogPackage>() {
                }.getType());
        cartPackage = (CartPackage) GsonHelper.fromJson(savedInstanceState.getString("ShoppingCart.ARG_CONTRACT"),
                new TypeToken<CartPackage>() {
                }.getType());
        classTypeObject = savedInstanceState.getParcelable("ShoppingCart.ARG_CLASS");
        appointment = savedInstanceState.getParcelable("ShoppingCart.ARG_APPOINTMENT");
        classSchedule = savedInstanceState.getParcelable("ShoppingCart.ARG_ENROLLMENT");
        pendingCheckout = savedInstanceState.getBoolean(UPLOADS_ONGOING_KEY, false);
    }


    /**
     * Uses a white-tinted close icon as the up indicator; its tap is handled by
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            Drawable indicator = drawableHelper.getDrawable(
                    this, R.drawable.ic_close_white_24dp, android.R.color.white);
            getSupportActionBar().setHomeAsUpIndicator(indicator);
            getSupportActionBar().setTitle(R.string.checkout_title);
        }
    }

    /**
     * The positive listener is attached outside the null check because a fragment restored by the
     * fragment manager comes back without it.
     */
    private void setupPromoCode() {
        promoCodeDialog = (TextInputDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("PROMO_CODE_DIALOG_TAG");
        if (promoCodeDialog == null) {
            promoCodeDialog = (TextInputDialogFragment) new TextInputDialogFragment()
                    .setHintRes(R.string.promo_code_hint)
                    .setTitleRes(R.string.promo_code_title)
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setMessageRes(R.string.promo_code_message)
                    .setPositiveRes(R.string.redeem)
                    .setDialogTag("PROMO_CODE_DIALOG_TAG");
        }
        MaterialDialog.ButtonClickListener<TextInputDialogFragment> listener
                = new MaterialDialog.ButtonClickListener<TextInputDialogFragment>() {
            @Override
            public void onButtonClick(TextInputDialogFragment dialogFragment, View v) {
                // The keyboard is hidden from the tapped view before the dialog closes.
                KeyboardUtils.hideKeyboard(v.getContext(), v);
                String promoCode = dialogFragment.getText();
                // An empty code is ignored; otherwise the loading dialog is shown and the
                // presenter applies the discount, reporting back through onCartUpdated or
                // onDiscountError.
                if (!TextUtils.isEmpty(promoCode)) {
                    dismissDialog();
                    checkoutPresenter.applyDiscount(promoCode);
                }

                // The field is cleared on every positive tap, so the next opening starts blank.
                dialogFragment.setText((String) null);
                dialogFragment.dismiss();
            }
        };
        promoCodeDialog.setPositiveListener(listener);

        addPromoCodeText = (TextView) findViewById(R.id.text_add_promo_code);

        final Drawable plus = drawableHelper.getDrawable(
                this, R.drawable.ic_mb_add_24dp_green, R.color.successAction);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(addPromoCodeText,
                plus, null, null, null);

        addPromoCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoCodeDialog.showDialog(getSupportFragmentManager());

                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Add promo code"});

            }
        });

        appliedPromoLayout = (RelativeLayout) findViewById(R.id.layout_applied_promo_code);
        appliedPromoAmount = (TextView) findViewById(R.id.text_applied_promo_code_amount);
        appliedPromoText = (TextView) findViewById(R.id.text_applied_promo_code);

        // The applied row starts with a grey minus icon, which marks tapping it as removal.
        final Drawable minus = drawableHelper.getDrawable(
                this, R.drawable.ic_mb_remove_24dp_grey, R.color.successAction);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(appliedPromoText,
                minus, null, null, null);

        // Removing the promo looks up the discount item currently in the cart and asks the
        // presenter to remove it, with the loading dialog showing meanwhile.
        appliedPromoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                 CartDiscountItem cartDiscountItem = CheckoutUtils
                    .getPromoCodeDiscount(cartState.getCart());
                checkoutPresenter.removeDiscount(cartDiscountItem);
                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Remove promo code"});
            }
        });
    }

    /**
     * Takes numeric input; a non-empty number is sent to loadPaymentMethod, whose result arrives
     * in onPaymentMethodLoaded or onPaymentMethodError. The applied row's click handler is
     * installed later in updateGiftCardUi because it depends on the loaded cart.
     */
    private void setupGiftCard() {
        giftCardDialog = (TextInputDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("GIFT_CARD_DIALOG_TAG");
        if (giftCardDialog == null) {
            giftCardDialog = (TextInputDialogFragment) new TextInputDialogFragment()
                    .setHintRes(R.string.gift_card_hint)
                    .setTitleRes(R.string.gift_card_label)
                    .setMessageRes(R.string.gift_card_message)
                    .setPositiveRes(R.string.redeem)
                    .setInputType(InputType.TYPE_CLASS_NUMBER)
                    .setDialogTag("GIFT_CARD_DIALOG_TAG");
        }
        MaterialDialog.ButtonClickListener<TextInputDialogFragment> listener
                = new MaterialDialog.ButtonClickListener<TextInputDialogFragment>() {
            @Override
            public void onButtonClick(TextInputDialogFragment dialogFragment, View v) {
                String giftCard = dialogFragment.getText();
                if (!TextUtils.isEmpty(giftCard)) {
                    dismissDialog();
                    checkoutPresenter.loadPaymentMethod(giftCard);
                }

                dialogFragment.setText((String)null);
                dialogFragment.dismiss();
            }
        };
        giftCardDialog.setPositiveListener(listener);

        addGiftCardText = (TextView) findViewById(R.id.text_add_gc);

        final Drawable plus = drawableHelper.getDrawable(
                this, R.drawable.ic_mb_add_24dp_green, R.color.successAction);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(addGiftCardText,
                plus, null, null, null);

        addGiftCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftCardDialog.showDialog(getSupportFragmentManager());
                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Add gift card"});
            }
        });

        // Only bound here; updateAppliedRow sets their visibility, text and icon after each cart
        // load.
        appliedGiftCardLayout = (RelativeLayout) findViewById(R.id.layout_applied_gift_card);
        appliedGiftCardAmount = (TextView) findViewById(R.id.text_applied_gift_card_amount);
        appliedGiftCardText = (TextView) findViewById(R.id.text_applied_gift_card);
    }

    /**
     * Binds the account credit row and gives it an initial plus icon; updateAppliedRow replaces
     * the icon and text once the cart is known.
     */
    private void setupAccountBalance() {
        appliedAccountBalanceLayout = (RelativeLayout)
                findViewById(R.id.layout_applied_account_balance);
        appliedAccountBalanceAmount = (TextView)
                findViewById(R.id.text_applied_account_balance_amount);
        appliedAccountBalanceText = (TextView)
                findViewById(R.id.text_applied_account_balance);

        final Drawable plus = drawableHelper.getDrawable(
                this, R.drawable.ic_mb_add_24dp_green, R.color.successAction);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(appliedAccountBalanceText,
                plus, null, null, null);
    }

    private void registerListeners() {
        checkoutPresenter.setCartListener(this);
        checkoutPresenter.setPaymentConfigListener(this);
        checkoutPresenter.setCheckoutListener(this);
        checkoutPresenter.setPaymentMethodListener(this);
    }

    /**
     * With a checkout in flight, the cart is not reloaded; the loading dialog is shown unless the
     * card-added dialog is up, since dismissing it submits the cart. Without a cart the full chain
     * starts from the payment configuration; a cart restored from saved state is simply redrawn.
     */
    private void handleResume() {
        if (pendingCheckout) {
            if (cardAddedDialog != null && !cardAddedDialog.isAdded())
                dismissDialog();

            return;
        }

        if (cartState.getCart() == null) {
            dismissDialog();
            checkoutPresenter.loadPaymentConfiguration();
        } else {
            refreshCart();
        }
    }

    /**
     * pendingCheckout is cleared here because a reload after an automatic submission arrives with
     * it still true, so onCartLoaded lands here instead of submitting again; clearing it allows
     * automatic submission on the next load. showAddCardDialog only prepares the dialog and its
     * listener, without showing it.
     */
    private void refreshCart() {
        pendingCheckout = false;
        dialogHelper.dismissProgressDialog();
        this.updatePromoUi();
        this.updateGiftCardUi();
        this.updateAccountBalanceUi();
        updateSummary();
        updatePaymentMethodUi();
        updateTotalsUi();
        showAddCardDialog();
    }

    /**
     * The message is built from the consumption map and the plurals resource. An existing dialog
     * found by tag is shown as is, since the message is only set when the dialog is created.
     */
    private void showErrorDialog(@PluralsRes int messageRes) {
        String message = CheckoutUtils.getPaymentErrorMessage(this, cartState.getConsumptionMap(), messageRes);
        errorDialog = (MaterialDialog) getSupportFragmentManager()
                .findFragmentByTag("ERROR_DIALOG_TAG");
        if (errorDialog == null) {
            errorDialog = new MaterialDialog()
                    .setMessage(message)
                    .setPositiveRes(android.R.string.ok)
                    .setDialogTag("ERROR_DIALOG_TAG");
        }
        errorDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing main navigation activity forward and removes
     * the activities above it. The redirect code is put under the fragment tag as an extra, and
     * the result code is set before finishing.
     */
    private void returnToMain(String fragmentTag, int redirectCode) {
        Intent mainNavigationActivity = new Intent(this, MainNavigationActivity.class);

        if (fragmentTag != null) {
            mainNavigationActivity.putExtra(fragmentTag, redirectCode);
        }
        mainNavigationActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        setResult(555);
        startActivity(mainNavigationActivity);
        finish();
    }

    /**
     * Only called for booking checkouts, so the header is always made visible here. When several
     * booking objects are present, the class wins over the appointment, and the appointment over
     * the enrollment.
     */
    private void setupHeader() {
        bookAndBuyHeader.setVisibility(hasBookingItem() ? View.VISIBLE : View.GONE);
        bookAndBuyHeader.inflate();

        if (classTypeObject != null) {
            bookAndBuyHeader.initWithClass(classTypeObject);
        } else if (appointment != null) {
            bookAndBuyHeader.initWithAppointment(appointment);
        } else if (classSchedule != null) {
            bookAndBuyHeader.initWithEnrollment(classSchedule);
        }
    }

    /**
     * When no name can be found, the text keeps whatever it already shows.
     */
    private void updateSummary() {
        // Update order summary text
        String summary = getItemName();
        if (summary != null) {
            cartText.setText(summary);
        }

        // Update summary for contract
        contractSummary.setVisibility(cartPackage != null ? View.VISIBLE : View.GONE);
        if (cartPackage != null) {
            contractSummary.setContractTemplate(
                    cartPackage.getCatalogPackage().getContractTemplate(),
                    cartPackage.getPricing().getAutopayPrice(), locale,
                    cartState.getPaymentConfiguration());
        }
    }

    /**
     * A promo counts as applied only when the cart's promo discount item carries a PromoCode
     * property; otherwise the add row is shown and the applied row hidden.
     */
    private void updatePromoUi() {
        CartDiscountItem cartDiscountItem = CheckoutUtils.getPromoCodeDiscount(cartState.getCart());
        String discountCode =
                cartDiscountItem != null ? (String) cartDiscountItem
                .getCatalogDiscountItem().getProperties().get("PromoCode") : null ;
        boolean isDiscount = discountCode != null;
        appliedPromoLayout.setVisibility(isDiscount ? View.VISIBLE : View.GONE);
        addPromoCodeText.setVisibility(isDiscount ? View.GONE : View.VISIBLE);
        if (isDiscount) {
            // The amount shown is the sum of that discount over all cart items, from
            // getPromoDiscount.
            appliedPromoAmount.setText(getString(
                    R.string.applied_amount_format, numberFormat.format(getPromoDiscount())));
            appliedPromoText.setText(UiHelper.createTwoLineSpan(
                    this, discountCode, getString(R.string.applied),
                    12, true, R.color.serviceLabelNormal));
        }
    }

    /**
     * Found or created by tag; confirming dismisses the dialog and applies the gift cards to the
     * payment.
     */
    private MaterialDialog giftCardConfirmDialog() {
        return UiHelper.getOrCreateMessageDialog(getSupportFragmentManager(),
                "GIFT_CARD_CONFIRMATION_DIALOG_TAG", R.string.message_gift_card_usage,
                new MaterialDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(final MaterialDialog dialog, final View view) {
                dialog.dismiss();
                payWithGiftCard();
            }
        });
    }

    /**
     * When a gift card is already applied, the row shows the cart's applied gift card total;
     * otherwise it shows the summed balance of the available GiftCard methods, and the row is
     * hidden when that sum is not positive.
     */
    private void updateGiftCardUi() {
        boolean isGiftCard = !CheckoutUtils.getGiftCards(cartState.getConsumptionMap()
                .getAppliedPaymentMethods()).isEmpty();
        Cart cart =cartState.getCart();
        BigDecimal giftCardBalance = isGiftCard
                ? cart.getTotalAppliedGiftCardBalance()
                : CheckoutUtils.getTotalBalance(cartState.getPaymentMethods(),
                "GiftCard");
        updateAppliedRow(appliedGiftCardLayout, appliedGiftCardText, appliedGiftCardAmount,
                R.string.gift_card_label, giftCardBalance, isGiftCard);
        giftCardConfirmDialog = giftCardConfirmDialog();
        appliedGiftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The applied state and balance are read again at tap time because the cart state
                // may have changed since the row was drawn.
                boolean isGiftCard = !CheckoutUtils.getGiftCards(
                        cartState.getConsumptionMap().getAppliedPaymentMethods()).isEmpty();
                BigDecimal giftCardBalance = CheckoutUtils.getTotalBalance(
                        cartState.getPaymentMethods(), "GiftCard");
                // Applies directly when a gift card is already in use or the balance exceeds the
                // amount due; otherwise asks first. Example: balance 30 with 50 due shows the
                // confirmation, while balance 60 with 50 due pays straight away.
                if (isGiftCard || giftCardBalance.compareTo(getAmountDue()) > 0) {
                    payWithGiftCard();
                } else {
                    giftCardConfirmDialog = giftCardConfirmDialog();
                    giftCardConfirmDialog.showDialog(getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * Found or created by tag; confirming dismisses the dialog and applies account credit to the
     * payment.
     */
    private MaterialDialog accountCreditDialog() {
        return UiHelper.getOrCreateMessageDialog(getSupportFragmentManager(),
                "ACCOUNT_CREDIT_CONFIRMATION_DIALOG_TAG",
                R.string.message_account_credit_usage,
                new MaterialDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(MaterialDialog dialog, View view) {
                dialog.dismiss();
                payWithAccountCredit();
            }
        });
    }

    /**
     * Before use, the row shows the account credit's full balance (zero when the client has none,
     * which hides the row). Once applied, it shows the amount the consumption map assigns to it,
     * for example 40 of a 100 balance.
     */
    private void updateAccountBalanceUi() {
        PaymentMethod accountCredit = CheckoutUtils.getAccountCredit(cartState.getPaymentMethods());
        boolean isAccountCredit = CheckoutUtils
                .getAccountCredit(cartState.getConsumptionMap().getAppliedPaymentMethods()) != null;
        BigDecimal accountCreditBalance = accountCredit != null
                ? accountCredit.getBalance() : BigDecimal.ZERO;
        if (isAccountCredit) {
            accountCreditBalance = cartState.getConsumptionMap()
                    .getAmount(accountCredit);
        }
        updateAppliedRow(appliedAccountBalanceLayout, appliedAccountBalanceText,
                appliedAccountBalanceAmount, R.string.account_credit_label,
                accountCreditBalance, isAccountCredit);
        accountCreditDialog = accountCreditDialog();
        appliedAccountBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAccountCredit = CheckoutUtils
                        .getAccountCredit(cartState.getConsumptionMap().getAppliedPaymentMethods()) != null;
                PaymentMethod accountCredit = CheckoutUtils
                        .getAccountCredit(cartState.getPaymentMethods());
                // Tapping when credit is already applied runs the payment again directly;
                // otherwise the confirmation dialog asks first.
                if (isAccountCredit) {
                    payWithAccountCredit();
                } else {
                    accountCreditDialog = accountCreditDialog();
                    accountCreditDialog.showDialog(getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * The row is visible when the balance is positive or the method is applied; for example a zero
     * balance that is not applied hides it. Applied rows show "applied", a grey minus icon and the
     * amount; unapplied rows show the balance in the subtitle, a green plus icon and hide the
     * amount.
     */
    private void updateAppliedRow(View layout, TextView title, TextView amountView,
                                  @StringRes int label, @NonNull BigDecimal balance, boolean isApplied) {
        // Holds the sign of the balance comparison: 1 for positive, 0 for zero, -1 for negative.
        int noBalance = balance.compareTo(BigDecimal.ZERO);
        String balanceText = numberFormat.format(balance);
        layout.setVisibility(noBalance > 0 || isApplied ? View.VISIBLE : View.GONE);

        String labelText = getString(label);
        String secondaryText = isApplied ? getString(R.string.applied)
                : getString(R.string.balance, balanceText);
        title.setText(UiHelper.createTwoLineSpan(this, labelText, secondaryText,
                getResources().getDimensionPixelSize(R.dimen.subtext_font_size), false,
                R.color.serviceLabelNormal));

        int iconDrawable = isApplied ? R.drawable.ic_mb_remove_24dp_grey
                : R.drawable.ic_mb_add_24dp_green;
        int colorRes = isApplied ? R.color.serviceLabelNormal : R.color.successAction;
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(title,
                drawableHelper.getDrawable(this, iconDrawable, colorRes), null, null, null);
        amountView.setVisibility(isApplied ? View.VISIBLE : View.GONE);
        amountView.setText(getString(R.string.applied_amount_format, balanceText));
    }

    /**
     * hasAutopay is counted as something due, so a contract with nothing to pay today but a
     * positive autopay price still shows the payment method section.
     */
    public void updatePaymentMethodUi() {
        List<PaymentMethod> cards = cartState.getConsumptionMap().getSelectedPaymentMethods();
        boolean hasAmountDue = hasAmountDue() || hasAutopay();
        PaymentMethod contractPaymentMethod = cartPackage != null
                ? cartPackage.getContractPaymentMethod() : null;
        boolean isCard = !cards.isEmpty() || contractPaymentMethod != null;

        // The add-payment link appears only when no card or contract method is selected and
        // something is due.
        newPaymentMethodText.setVisibility(!isCard && hasAmountDue
                ? View.VISIBLE : View.GONE);
        newPaymentMethodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PaymentMethod> cards = CheckoutUtils.getPaymentMethodsOfType(
                        cartState.getPaymentMethods(), "CreditCard");
                // With saved credit cards the user picks among them (request code 0); without any,
                // the add card screen opens (request code 444).
                if (!cards.isEmpty()) {
                    startActivityForResult(POSSelectPaymentsActivity
                            .createIntent(POSCheckoutActivity.this, cartState),
                            0);
                } else {
                    startActivityForResult(AddPaymentCardActivity
                                    .createIntent(POSCheckoutActivity.this,
                                            cartState.getPaymentConfiguration(), false),
                            444);
                }

                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Add credit card"});
            }
        });

        // The selected-method row replaces the link whenever a card or contract method exists and
        // something is due.
        paymentMethodLayout.setVisibility(isCard && hasAmountDue ? View.VISIBLE : View.GONE);
        // A contract payment method takes precedence; otherwise the first credit card among the
        // selected methods is shown.
        if (contractPaymentMethod != null) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(paymentMethodText,
                    CheckoutUtils.getCardIcon(CheckoutUtils.getCardType(contractPaymentMethod), this),
                    null, null, null);
            paymentMethodText.setText(getString(R.string.pos_card_format,
                    contractPaymentMethod.getCardLastFour()));
        } else if (isCard && hasAmountDue) {
            for (PaymentMethod card : cards) {
                if (card.isCreditCard()) {
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(paymentMethodText,
                            CheckoutUtils.getCardIcon(CheckoutUtils.getCardType(card), this), null, null, null);
                    paymentMethodText.setText(getString(R.string.pos_card_format,
                            card.getCardLastFour()));
                    break;
                }
            }
        }
        // Changing the method always goes to the selection screen, whose result replaces the
        // payment state in onActivityResult.
        changePaymentMethodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(
                        POSSelectPaymentsActivity
                                .createIntent(POSCheckoutActivity.this, cartState),
                        0);
                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Change payment method"});
            }
        });
    }

    /**
     * Collects every total from the cart and consumption map for the totals row; account credit
     * counts as zero when the map has no amount for it.
     */
    public void updateTotalsUi() {
        BigDecimal amountDue = getAmountDue();
        BigDecimal subtotal = getSubtotal();
        BigDecimal tax = cartState.getCart().getTotals().getTax();
        BigDecimal promoCredits = cartState.getCart().getTotals().getDiscount();
        PaymentMethod accountCredit = CheckoutUtils.getAccountCredit(cartState.getPaymentMethods());
        BigDecimal accountCredits = cartState.getConsumptionMap().getAmount(accountCredit) != null
                ? cartState.getConsumptionMap().getAmount(accountCredit) : BigDecimal.ZERO;
        BigDecimal gcCredits = cartState.getCart().getTotalAppliedGiftCardBalance();
        totalsRow.setTotals(amountDue, subtotal, tax, promoCredits, accountCredits, gcCredits,
                cartState.getPaymentConfiguration());
        // The info icon appears only for contract carts that also hold one-time items.
        boolean showInfoIcon = cartPackage != null
                && CartItemUtil.hasOneTimeItems(cartState.getCart(), cartPackage);
        totalsRow.setInfoIcon(showInfoIcon);
        // The buy message appears only when some amount is still due.
        boolean buyMessageVisible = amountDue.compareTo(BigDecimal.ZERO) > 0;
        buyMessageView.setVisibility(buyMessageVisible ? View.VISIBLE : View.GONE);

        // The today's-total explanation dialog and its label listener exist only for contract
        // checkouts; the message resource is chosen from the cart when the dialog is first
        // created.
        if (cartPackage != null) {
            todaysTotalDialog = (MaterialDialog) getSupportFragmentManager()
                    .findFragmentByTag("TODAYS_TOTAL_DIALOG_TAG");
            if (todaysTotalDialog == null) {
                todaysTotalDialog = new MaterialDialog()
                        .setDialogTag("TODAYS_TOTAL_DIALOG_TAG")
                        .setMessageRes(CheckoutUtils.getTodaysTotalMessageRes(cartState.getCart()))
                        .setPositiveRes(android.R.string.ok);
            }
            totalsRow.getTodaysTotalLabel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    todaysTotalDialog.showDialog(getSupportFragmentManager());
                    AnalyticsTracker
                            .getInstance()
                            .logAmplitudeEvent("(POS) | Tap Event",
                                    new Object[]{"Tap Event", "Today's total info button"});
                }
            });
        }
    }

    private void setupDialogs() {
        setupCartFailureDialog();
        setupCheckoutFailureDialog();
    }

    /**
     * Retry restarts the whole chain from the payment configuration, with the loading dialog
     * showing.
     */
    private void setupCartFailureDialog() {
        // failure dialog
        cartFailureDialog = (MaterialDialog) getSupportFragmentManager()
                .findFragmentByTag("CART_FAILURE_DIALOG_TAG");
        if (cartFailureDialog == null) {
            cartFailureDialog = new MaterialDialog()
                    .setMessageRes(R.string.generic_messsage_cart_error)
                    .setNegativeRes(android.R.string.cancel)
                    .setPositiveRes(R.string.try_again)
                    .setHorizontal(true)
                    .setDialogTag("CART_FAILURE_DIALOG_TAG");
        }
        cartFailureDialog.setPositiveListener(new MaterialDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(MaterialDialog dialog, View view) {
                dialog.dismiss();
                dialogHelper.showLoadingDialog();
                checkoutPresenter.loadPaymentConfiguration();
            }
        });
    }

    /**
     * Also called from onCheckoutError so the dialog reference is refreshed from the fragment
     * manager before it is shown.
     */
    private void setupCheckoutFailureDialog() {
        checkoutFailureDialog = (MaterialDialog) getSupportFragmentManager()
                .findFragmentByTag("CHECKOUT_FAILURE_DIALOG_TAG");

        if (checkoutFailureDialog == null) {
            checkoutFailureDialog = new MaterialDialog()
                    .setPositiveRes(android.R.string.ok)
                    .setTitleRes(R.string.error_checkout_failed_title)
                    .setMessageRes(R.string.error_checkout_failed_message)
                    .setDialogTag("CHECKOUT_FAILURE_DIALOG_TAG");
        }
    }

    /**
     * Looked up or created by tag, with contract wording when cartPackage is set. The listener is
     * reattached each time; the add card screen uses request code 444, handled in
     * onActivityResult.
     */
    private void showAddCardDialog() {
        addCardDialog = UiHelper.getOrCreateAddPaymentDialog(getSupportFragmentManager(),
                cartPackage != null, "ADD_A_CARD_DIALOG_TAG");
        addCardDialog.setPositiveListener(new MaterialDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(MaterialDialog dialog, View v) {
                startActivityForResult(AddPaymentCardActivity.createIntent(POSCheckoutActivity.this,
                                cartState.getPaymentConfiguration(), false),
                        444);
                dialog.dismiss();
                AnalyticsTracker
                        .getInstance()
                        .logAmplitudeEvent("(POS) | Tap Event",
                                new Object[]{"Tap Event", "Add credit card"});
            }
        });
    }

    /**
     * Gift card balances are written into the consumption map first, then the cart is submitted
     * with those payments.
     */
    private void payWithGiftCard() {
        CheckoutUtils.applyGiftCards(cartState.getPaymentMethods(), cartState.getConsumptionMap());
        applyAndCheckout();
    }

    /**
     * Account credit is written into the consumption map first, then the cart is submitted with
     * those payments.
     */
    private void payWithAccountCredit() {
        CheckoutUtils.applyAccountCredit(cartState.getPaymentMethods(), cartState.getConsumptionMap());
        applyAndCheckout();
    }

    /**
     * Branches on the state code CheckoutUtils.getCartState gives for the cart: 0 submits, 4 and 6
     * ask for a card, 1 shows the multiple-payment error, and any other value does nothing.
     */
    protected void onCheckoutClicked() {
        int state = CheckoutUtils.getCartState(cartState.getCart());
        switch (state) {
            case 0:
                dismissDialog();
                if (hasBookingItem()) {
                    // Booking checkouts return to the main screen with the result extra; otherwise
                    // onCheckoutSuccess does this itself.
                    onCheckoutSuccess = new Runnable() {
                        @Override
                        public void run() {
                            returnToMain("FRAGMENT_TAG_RESULT", 555);
                        }
                    };
                }

                // a contract's signature goes to its package in the cart before the checkout
                byte[] signature = getIntent().getByteArrayExtra("ShoppingCart.ARG_CONTRACT_SIGNATURE");
                if (signature != null && cartPackage != null) {
                    // The signature is uploaded first and checkout starts from the success
                    // callback; a failed upload goes to onCheckoutError.
                    SalesApi.uploadContractSignature(siteSettings.getSiteId(), cartPackage.getCatalogPackage().getId(),
                            signature, new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    checkoutPresenter.checkout();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    onCheckoutError(error);
                                }
                            });
                    // Leaves the switch so checkout is not also started right away, before the
                    // upload finishes.
                    break;
                }
                checkoutPresenter.checkout();
                break;
            case 4:
            case 6:
                createAddCardDialogAndShow();
                break;
            case 1:
                showErrorDialog(R.plurals.pay_multiple_error_message);
                break;
        }
    }

    /**
     * showAddCardDialog attaches the listener before the dialog is shown.
     */
    private void createAddCardDialogAndShow(){
        showAddCardDialog();
        addCardDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Submits the cart with the payments in the consumption map through the presenter; the result
     * arrives in onCheckoutSuccess or onCheckoutError. Called after a payment selection comes back
     * and when the card-added dialog is dismissed.
     */
    protected void submitCart() {
        pendingCheckout = true;
        dismissDialog();
        checkoutPresenter.checkoutCart(cartState.getCart(),
                cartState.getConsumptionMap().getPayments());
    }

    /**
     * Submits the cart with the current payments through CheckoutUtils rather than the presenter;
     * success goes through onCartUpdated, which reloads the cart and reaches onCartLoaded with
     * pendingCheckout still set.
     */
    protected void applyAndCheckout() {
        pendingCheckout = true;
        dismissDialog();
        // The site id comes from the gym contact as a string; Integer.valueOf throws
        // NumberFormatException if it is not a number.
        int siteId = Integer.valueOf(Application.getInstance().getCredentialsManager()
            .getGymInfo().getContact().getSiteid());

        CheckoutUtils.submitCheckout(cartState.getCart(),
            cartState.getConsumptionMap().getPayments(), siteId, new TaskCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                onCartUpdated();
            }

            @Override
            public void onFinished() {
                // Runs when the task ends, whatever the result.
                TaskUtils.finish(this);
            }
        });
    }


    /**
     * Adds the contract package, now holding its payment method, to the cart through the
     * presenter; the result arrives in onCartUpdated or onCartError.
     */
    protected void submitContract() {
        pendingCheckout = true;
        dismissDialog();
        checkoutPresenter.addPackageToCart(cartPackage);
    }

    /**
     * Name precedence: contract package, catalog item, catalog package, then the first cart item
     * when the checkout started from a product id. Returns null when none applies, for example a
     * product checkout before the cart has items.
     */
    @Nullable
    private String getItemName() {
        String name = null;

        if (cartPackage != null) {

            name = cartPackage.getCatalogPackage().getName();
        } else if (catalogItem != null) {

            name = catalogItem.getName();
        } else if (catalogPackage != null) {

            name = catalogPackage.getName();
        } else if (productId != null && cartState.getCart() != null &&
                cartState.getCart().getItems().length > 0) {

            name = cartState.getCart().getItems()[0].getItem().getName();
        }

        return name;
    }

    private BigDecimal getCartTotal() {
        return cartState.getCart().getTotals().getTotal();
    }

    /**
     * Cart total minus the amount applied to credit cards. Example: a 50 total with 20 on a card
     * leaves 30 due.
     */
    private BigDecimal getAmountDue() {
        return getCartTotal().subtract(CheckoutUtils.getAppliedAmount(
                cartState.getCart(), "CreditCard", true));
    }

    private BigDecimal getSubtotal() {
        return cartState.getCart().getTotals().getSub();
    }

    /**
     * Adds up each item's discount entries whose discount item id matches the cart's promo
     * discount. Example: entries of 5 and 3 on two items give 8; no promo gives zero.
     */
    private BigDecimal getPromoDiscount() {
        CartDiscountItem cartDiscountItem = CheckoutUtils
                .getPromoCodeDiscount(cartState.getCart());
        BigDecimal discount = BigDecimal.ZERO;

        if (cartDiscountItem != null) {
            for (CartItem item : cartState.getCart().getItems()) {
                for (CartItemDiscount itemDiscount : item.getPricing().getDiscounts()) {
                    if (itemDiscount.getCartDiscountItemId().equals(cartDiscountItem.getId())) {
                        discount = discount.add(itemDiscount.getAmount());
                    }
                }
            }
        }

        return discount;
    }

    private boolean hasAmountDue() {
        return getAmountDue().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * True only for contracts whose autopay price is positive.
     */
    private boolean hasAutopay() {
        return cartPackage != null && cartPackage.getPricing().getAutopayPrice()
                .compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Resolves the last used contract payment method from preferences and sets it only for a
     * contract that has none yet and whose cart needs one. A true result makes onCartLoaded submit
     * the contract instead of redrawing.
     */
    private boolean restoreContractPaymentMethod() {
        String contractMethodId = prefs.getString(getString(R.string.last_used_contract_payment_method), null);
        PaymentMethod lastUsedMethod = CheckoutUtils
                .findPaymentMethod(cartState.getPaymentConfiguration(), cartState.getPaymentMethods(),
                        contractMethodId);
        if (cartPackage != null &&lastUsedMethod != null &&
                cartPackage.getContractPaymentMethod() == null
                && CheckoutUtils.requiresContractPaymentMethod(cartState.getCart())) {
            cartPackage.setContractPaymentMethod(lastUsedMethod);
            prefs.edit().putString(getString(R.string.last_used_contract_payment_method),
                    cartPackage.getContractPaymentMethod().getUniqueIdentifier()).apply();

            return true;
        }
        return false;
    }

    /**
     * Pays the total amount due with the last used credit card if it exists and
     * updates the current PaymentState to set an appropriate PosConsumptionMap.
     *
     * @return true if card was used for full payment.
     */
    private boolean payWithLastUsedCard() {
        // Reads the same preference key as restoreContractPaymentMethod. Applies only when
        // something is due, nothing has been assigned yet and the saved method still exists; the
        // whole cart total is then put on it, for example 80 on the saved card for an 80 total.
        String lastUsedMethod = prefs.getString(getString(R.string.last_used_contract_payment_method), null);
        PaymentMethod savedPaymentMethod = CheckoutUtils.findPaymentMethod(
                cartState.getPaymentConfiguration(), cartState.getPaymentMethods(), lastUsedMethod);
        if (getAmountDue().compareTo(BigDecimal.ZERO) > 0 && cartState.getConsumptionMap().isEmpty()
                && savedPaymentMethod != null) {
            cartState.setConsumptionMap(new PosConsumptionMap(getCartTotal()));
            cartState.getConsumptionMap().setAmount(savedPaymentMethod,
                    getCartTotal());

            return true;
        }

        return false;
    }

    /**
     * Any one of the three booking objects is enough.
     */
    private boolean hasBookingItem() {
        return classTypeObject != null || appointment != null || classSchedule != null;
    }

    /**
     * Saves the configuration and its payment methods, then loads the existing cart, or builds it
     * from the intent items with this activity as the request callback, whose onAllFinished
     * reloads the cart.
     */
    @Override
    public void onPaymentConfigLoaded(PaymentConfiguration paymentConfiguration) {
        cartState.setPaymentConfiguration(paymentConfiguration);
        cartState.setPaymentMethods((ArrayList<PaymentMethod>)paymentConfiguration
                .getPaymentMethods());
        if (cartState.getCart() != null || cartPackage != null) {
            checkoutPresenter.loadCart();
        } else {
            checkoutPresenter.addItemsToCart(catalogItem, productId, catalogPackage, this);
        }
    }

    /**
     * Hides the loading dialog and offers a retry that reloads the configuration.
     */
    @Override
    public void onPaymentConfigError(Exception error) {
        dialogHelper.dismissProgressDialog();
        cartFailureDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Each load rebuilds the consumption map from the cart and takes the contract package from the
     * cart. Automatic submission happens when nothing more needs paying and no submission is in
     * flight; a restored contract method submits the contract; anything else redraws the screen.
     */
    @Override
    public void onCartLoaded(Cart cart) {
        cartState.setCart(cart);
        cartState.setConsumptionMap(new PosConsumptionMap(cart));
        cartPackage = CheckoutUtils.getCartPackage(cartState.getCart());

        boolean hasPaid = payWithLastUsedCard();
        boolean hasSetContractMethod = restoreContractPaymentMethod();
        // Check whether we can submit cart automatically without additional payment
        boolean needsPayment = !hasPaid && CheckoutUtils.requiresPayment(cartState.getCart());
        if (!needsPayment && !pendingCheckout) {
            cartState.getConsumptionMap().finalizePayments();
            applyAndCheckout();
        } else if (hasSetContractMethod) {
            submitContract();
        } else {
            refreshCart();
        }
    }

    /**
     * Every cart change, including an applied discount or a finished submission, reloads the cart
     * with the loading dialog showing.
     */
    @Override
    public void onCartUpdated() {
        dismissDialog();
        checkoutPresenter.loadCart();
    }

    /**
     * Cart load and update failures share the retry dialog with configuration failures.
     */
    @Override
    public void onCartError(Exception error) {
        dialogHelper.dismissProgressDialog();
        cartFailureDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * A resource id of 0 means no specific discount message exists, so a generic toast is shown
     * instead of a snackbar.
     */
    @Override
    public void onDiscountError(Exception error) {
        dialogHelper.dismissProgressDialog();
        int messageError = CheckoutUtils.getDiscountErrorMessageRes(error);
        if (messageError != 0) {
            Snackbar.make(rootView, messageError, Snackbar.LENGTH_SHORT)
                    .setCallback(snackbarCallback).show();
        } else {
            Toast.makeText(this, R.string.generic_error_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the client id and whether account credit was used, then leaves the screen: through the
     * booking runnable when set, otherwise back to the main screen with the result extra.
     */
    @Override
    public void onCheckoutSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("clientID", String.valueOf(SessionManager.getUser().getId()));
        params.put("UseAccountBalance", String.valueOf(CheckoutUtils
                .getAccountCredit(cartState.getConsumptionMap().getAppliedPaymentMethods()) != null));
        AnalyticsTracker.getInstance().trackEvent("CheckoutShoppingCartWithClient", params);
        dialogHelper.dismissProgressDialog();
        if (onCheckoutSuccess != null) {
            onCheckoutSuccess.run();
        } else {
            returnToMain("FRAGMENT_TAG_RESULT", 555);
        }
    }

    /**
     * Returns early when the activity has been destroyed, since dialogHelper is null by then. Also
     * reached when the signature upload fails.
     */
    @Override
    public void onCheckoutError(Exception error) {
        if (dialogHelper == null) {
            return;
        }
        dialogHelper.dismissProgressDialog();
        setupCheckoutFailureDialog();
        checkoutFailureDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Rejects non-consumer gift cards and gift cards with no positive balance with a snackbar. A
     * usable card is cached as a GiftCard in ReferenceDataCache, then added to the payment
     * methods; gift cards are applied and checkout starts only when addPaymentMethod reports the
     * card as added.
     */
    @Override
    public void onPaymentMethodLoaded(PaymentMethod paymentMethod, String cardNumber) {
        if (CheckoutUtils.isNonConsumerGiftCard(paymentMethod)) {
            dialogHelper.dismissProgressDialog();
            Snackbar.make(rootView, getString(R.string.error_not_consumer_mode_gift_card_message),
                    Snackbar.LENGTH_SHORT)
                    .setCallback(snackbarCallback).show();
            return;
        }

        if (paymentMethod.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
            dialogHelper.dismissProgressDialog();
            Snackbar.make(rootView, getString(R.string.gift_card_no_money_left_error_message),
                    Snackbar.LENGTH_SHORT).setCallback(snackbarCallback)
                    .show();
        } else {
            GiftCard mbGiftCard = new GiftCard();
            mbGiftCard.setName(numberFormat.format(paymentMethod.getBalance()) + " "
                    + getString(R.string.gift_card));
            mbGiftCard.setNumber(cardNumber);
            mbGiftCard.setAmount(CardUtils
                    .toDoubleOrZero(paymentMethod.getBalance()));
            mbGiftCard.setBalance(CardUtils
                    .toDoubleOrZero(paymentMethod.getBalance()));
            mbGiftCard.setSiteID(siteSettings.getSiteId());
            mbGiftCard.setBusinessName(getApp().getSelectedGym().getStudio());
            mbGiftCard.setUserId(SessionManager.getUser().getId());
            ReferenceDataCache.getInstance().saveGiftCard(mbGiftCard);

            if (cartState.addPaymentMethod(paymentMethod)) {
                payWithGiftCard();
            } else {
                dialogHelper.dismissProgressDialog();
            }
        }
    }

    /**
     * A 404 from the server means the number is unknown and gets a snackbar; other server errors
     * only hide the loading dialog, and non-server errors show a generic toast.
     */
    @Override
    public void onPaymentMethodError(Exception error) {
        dialogHelper.dismissProgressDialog();
        if (error instanceof ServerError) {
            ServerError serverError = (ServerError) error;
            if (serverError.networkResponse != null
                    && serverError.networkResponse.statusCode == 404) {
                String message = getString(R.string.error_invalid_gift_card_number);
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).setCallback(snackbarCallback)
                        .show();
            }
        } else {
            Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the intent items have been added to the cart; reloads it so onCartLoaded runs.
     */
    @Override
    public void onAllFinished() {
        onCartUpdated();
    }

    /**
     * Failures while adding the intent items are handled like other cart errors.
     */
    @Override
    public void onError(VolleyError error) {
        onCartError(error);
    }

    /**
     * Hands the presenter to the next activity instance and clears ownsPresenter so this
     * instance's onDestroy leaves the cart in place.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        ownsPresenter = false;
        return checkoutPresenter;
    }
}
